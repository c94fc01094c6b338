# 阿杰：选了潜行就到比武场，输赢都回家
if optionIndex 1 later
map arena 比武场
set map 120
player 482 503 0
show
npc 7 580 400 npc -
msg 别走进巡逻兵的红圈，等他巡逻完！
game 8 0 0 /homelose.s - /homewin.s
:later
