say 丁舒升 戴上游戏头盔……进入灵恸！
enter
