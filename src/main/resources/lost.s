# 限时除妖时战斗失败
gameover
run /end.s
