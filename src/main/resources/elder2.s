if optionIndex 1 later
side 0 1
say 村长 太好了！蓝色火苗就在村子南边，小心些。
hero 2
msg 清风飞雪加入了队伍！
end
:later
say 村长 那你先四处看看吧，想好了再来找我。
