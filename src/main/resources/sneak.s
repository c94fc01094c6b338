# 家：发小阿杰的潜行小游戏（现实世界）
talk 10
choice /sneak2.s 潜行|以后再说
