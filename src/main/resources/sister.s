talk 0
friend 1 2
