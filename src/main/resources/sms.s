talk 5
sms
