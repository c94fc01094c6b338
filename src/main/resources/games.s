# 新手村的教头：三种小游戏
talk 6
choice /games2.s 限时赛跑|限时除妖|跟踪|以后再说
