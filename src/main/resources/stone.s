if stone 1 done
set stone 1
side 1 2
item 48 2
msg 在石缝里找到了两颗小还丹。
:done
