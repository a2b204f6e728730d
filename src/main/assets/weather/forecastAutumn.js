{"downloadTime":"2000-01-01T00:00:00","expireTime":"2000-01-04T00:00:00","intervals":[
{"temperature":5,"sky":{"clouds":"mostlyCloudy","description":"Mostly cloudy","precipitation":{"mode":"no"}},"wind":{"speed":2,"direction":200},"start":"2000-01-01T00:00:00","end":"2000-01-01T06:00:00"},
{"temperature":9,"sky":{"clouds":"overcast","description":"Light rain","precipitation":{"mode":"rain","intensity":"light"}},"wind":{"speed":3,"direction":210},"start":"2000-01-01T06:00:00","end":"2000-01-01T12:00:00"},
{"temperature":13,"sky":{"clouds":"partlyCloudy","description":"Partly cloudy","precipitation":{"mode":"no"}},"wind":{"speed":4,"direction":220},"start":"2000-01-01T12:00:00","end":"2000-01-01T18:00:00"},
{"temperature":7,"sky":{"clouds":"overcast","description":"Light rain","precipitation":{"mode":"rain","intensity":"light"}},"wind":{"speed":5,"direction":230},"start":"2000-01-01T18:00:00","end":"2000-01-02T00:00:00"},
{"temperature":6,"sky":{"clouds":"fair","description":"Fair","precipitation":{"mode":"no"}},"wind":{"speed":6,"direction":240},"start":"2000-01-02T00:00:00","end":"2000-01-02T06:00:00"},
{"temperature":10,"sky":{"clouds":"mostlyCloudy","description":"Mostly cloudy","precipitation":{"mode":"no"}},"wind":{"speed":2,"direction":250},"start":"2000-01-02T06:00:00","end":"2000-01-02T12:00:00"},
{"temperature":11,"sky":{"clouds":"mostlyCloudy","description":"Mostly cloudy","precipitation":{"mode":"no"}},"wind":{"speed":3,"direction":260},"start":"2000-01-02T12:00:00","end":"2000-01-02T18:00:00"},
{"temperature":8,"sky":{"clouds":"overcast","description":"Light rain","precipitation":{"mode":"rain","intensity":"light"}},"wind":{"speed":4,"direction":270},"start":"2000-01-02T18:00:00","end":"2000-01-03T00:00:00"},
{"temperature":7,"sky":{"clouds":"partlyCloudy","description":"Partly cloudy","precipitation":{"mode":"no"}},"wind":{"speed":5,"direction":280},"start":"2000-01-03T00:00:00","end":"2000-01-03T06:00:00"},
{"temperature":8,"sky":{"clouds":"overcast","description":"Light rain","precipitation":{"mode":"rain","intensity":"light"}},"wind":{"speed":6,"direction":290},"start":"2000-01-03T06:00:00","end":"2000-01-03T12:00:00"},
{"temperature":12,"sky":{"clouds":"fair","description":"Fair","precipitation":{"mode":"no"}},"wind":{"speed":2,"direction":300},"start":"2000-01-03T12:00:00","end":"2000-01-03T18:00:00"},
{"temperature":9,"sky":{"clouds":"mostlyCloudy","description":"Mostly cloudy","precipitation":{"mode":"no"}},"wind":{"speed":3,"direction":310},"start":"2000-01-03T18:00:00","end":"2000-01-04T00:00:00"}
]}
