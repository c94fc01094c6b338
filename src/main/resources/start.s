# 新游戏：现实世界，主角丁舒升
item 51 1
money 100
quest 0 1
run /home.s
