# 第一次进入灵恸
quest 0 2
quest 1 1
mount
pic story
text 眼前一亮，丁舒升化身轻狂书生，|站在了灵恸世界的新手村里。
run /village.s
