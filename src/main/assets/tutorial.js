{"SubTexture":[
{"name":"finger","x":0,"y":0,"width":144,"height":192}
]}
