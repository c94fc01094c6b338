# 潜行失败：被看见
gameover
msg 挑战失败，下次再来吧。
run /home.s
