if reward 1 done
if flames 0 ask
set reward 1
say 村长 多谢你消灭了蓝色火苗！这是给你的谢礼。
gold 100
quest 1 2
side 0 2
credits credits 新手村的故事告一段落|制作：示例工作室|感谢游玩
end
:ask
talk 2
choice /elder2.s 我愿意帮忙|以后再说
end
:done
say 村长 新手村又恢复了平静。
