# 灵恸：新手村
map village 新手村
set map 0
player 64 200 1
npc 2 120 100 npc /elder.s
npc 3 300 100 npc /merchant.s
npc 5 64 300 npc /sms.s
npc 4 240 360 fire /flame.s
npc 6 420 40 npc /games.s
trigger 2 26 stone.s
show
if village 1 done
set village 1
walk 村长 1 6
anim 村长 4 1 1
pan 0 60 4
pan 0 -60 4
tip 1
:done
