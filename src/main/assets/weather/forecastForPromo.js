{"downloadTime":"2000-01-01T00:00:00","expireTime":"2000-01-04T00:00:00","intervals":[
{"temperature":13,"sky":{"clouds":"fair","description":"Fair","precipitation":{"mode":"no"}},"wind":{"speed":2,"direction":200},"start":"2000-01-01T00:00:00","end":"2000-01-01T06:00:00"},
{"temperature":18,"sky":{"clouds":"partlyCloudy","description":"Partly cloudy","precipitation":{"mode":"no"}},"wind":{"speed":3,"direction":210},"start":"2000-01-01T06:00:00","end":"2000-01-01T12:00:00"},
{"temperature":23,"sky":{"clouds":"clear","description":"Clear","precipitation":{"mode":"no"}},"wind":{"speed":4,"direction":220},"start":"2000-01-01T12:00:00","end":"2000-01-01T18:00:00"},
{"temperature":16,"sky":{"clouds":"fair","description":"Fair","precipitation":{"mode":"no"}},"wind":{"speed":5,"direction":230},"start":"2000-01-01T18:00:00","end":"2000-01-02T00:00:00"},
{"temperature":14,"sky":{"clouds":"partlyCloudy","description":"Partly cloudy","precipitation":{"mode":"no"}},"wind":{"speed":6,"direction":240},"start":"2000-01-02T00:00:00","end":"2000-01-02T06:00:00"},
{"temperature":19,"sky":{"clouds":"fair","description":"Fair","precipitation":{"mode":"no"}},"wind":{"speed":2,"direction":250},"start":"2000-01-02T06:00:00","end":"2000-01-02T12:00:00"},
{"temperature":21,"sky":{"clouds":"fair","description":"Fair","precipitation":{"mode":"no"}},"wind":{"speed":3,"direction":260},"start":"2000-01-02T12:00:00","end":"2000-01-02T18:00:00"},
{"temperature":17,"sky":{"clouds":"partlyCloudy","description":"Partly cloudy","precipitation":{"mode":"no"}},"wind":{"speed":4,"direction":270},"start":"2000-01-02T18:00:00","end":"2000-01-03T00:00:00"},
{"temperature":15,"sky":{"clouds":"clear","description":"Clear","precipitation":{"mode":"no"}},"wind":{"speed":5,"direction":280},"start":"2000-01-03T00:00:00","end":"2000-01-03T06:00:00"},
{"temperature":17,"sky":{"clouds":"fair","description":"Fair","precipitation":{"mode":"no"}},"wind":{"speed":6,"direction":290},"start":"2000-01-03T06:00:00","end":"2000-01-03T12:00:00"},
{"temperature":22,"sky":{"clouds":"partlyCloudy","description":"Partly cloudy","precipitation":{"mode":"no"}},"wind":{"speed":2,"direction":300},"start":"2000-01-03T12:00:00","end":"2000-01-03T18:00:00"},
{"temperature":18,"sky":{"clouds":"fair","description":"Fair","precipitation":{"mode":"no"}},"wind":{"speed":3,"direction":310},"start":"2000-01-03T18:00:00","end":"2000-01-04T00:00:00"}
]}
