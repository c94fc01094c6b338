# 碰到蓝色火苗
battle 4 1 4
add flames 1
msg 消灭了蓝色火苗！回去告诉村长吧。
