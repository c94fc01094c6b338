# 小游戏失败：时间到、被发现或跟丢
gameover
msg 挑战失败，下次再来吧。
run /village.s
