# 潜行成功
gameover
msg 挑战成功！奖励50元。
money 50
run /home.s
