# 碰到蓝色火苗
learn 1 0
if tutorial 1 fight
set tutorial 1
tutorial 战斗教程开始，请注意观看
:fight
battle 4 3 5 6
add flames 1
msg 消灭了蓝色火苗！回去告诉村长吧。
