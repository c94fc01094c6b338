# 村南的石头（踩格触发）
if stone 1 done
tip 7
choice /stone2.s 翻开石头|走开
end
:done
msg 石头已经翻过了。
