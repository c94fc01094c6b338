# 比武场：games2.s 选的小游戏
map arena 比武场
set map 120
player 482 503 0
show
if optionIndex 1 hunt
if optionIndex 2 tail
trigger 30 5 win.s
msg 20秒内跑到北边的旗子那里！
game 1 20 0 - /lose.s -
end
:hunt
npc 8 400 420 fire /hunt.s
npc 9 560 420 fire /hunt.s
msg 60秒内打败两只树精！
game 5 60 2 /win.s /lose.s /lost.s
end
:tail
npc 7 580 400 npc -
msg 跟着巡逻兵走完全程，别进他的红圈，也别落到外圈之外！
game 7 0 0 /lose.s - /win.s
