# 教头：选了哪一项（optionIndex），到比武场开始
if optionIndex 3 later
run /arena.s
:later
say 教头 想玩的时候再来找我。
