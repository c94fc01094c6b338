# 碰到蓝色火苗
learn 1 0
battle 4 3 5 6
add flames 1
msg 消灭了蓝色火苗！回去告诉村长吧。
