# 小游戏成功
gameover
msg 挑战成功！奖励50灵恸币。
gold 50
run /village.s
