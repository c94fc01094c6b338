talk 3
shop 48 49 50
