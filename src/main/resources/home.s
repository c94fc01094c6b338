# 现实世界：家
map home 家
set map 0
nomount
player 64 120 1
npc 0 200 100 npc /sister.s
npc 1 96 260 npc /helmet.s
npc 10 240 200 npc /sneak.s
show
if intro 1 done
set intro 1
say 丁舒升 又是无聊的一天……对了，试试那个游戏头盔吧。
tip 0
:done
