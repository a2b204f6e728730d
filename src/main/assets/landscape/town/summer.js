{"name":"picture","type":"image","x":0,"y":0,"width":1000,"height":600,"region":{"x":0,"y":0,"width":8,"height":4}}
