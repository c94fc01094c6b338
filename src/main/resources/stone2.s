# 石头：选了哪一项
if optionIndex 1 leave
set stone 1
side 1 2
item 48 2
msg 在石缝里找到了两颗小还丹。
end
:leave
msg 你没有理会那块石头。
