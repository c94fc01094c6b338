# 战斗失败
msg 你被打败了，在村口醒来。
heal
run /village.s
