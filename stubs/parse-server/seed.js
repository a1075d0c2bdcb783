// Loads seed.json into the stand-in server through its REST API with the master key. Each run
// replaces every stored object of the seeded classes. A [lat, lng] "location" becomes a GeoPoint,
// a "...Date" string a Date, and an incident's log entries CHPIncidentLog objects it points to.
const data = require('./seed.json');

const URL = 'http://127.0.0.1:1337/parse';
const HEADERS = {
  'X-Parse-Application-Id': 'carc-app',
  'X-Parse-Master-Key': process.env.MASTER_KEY || 'carc-master-key',
  'Content-Type': 'application/json',
};

async function call(method, path, body) {
  const res = await fetch(URL + path, { method, headers: HEADERS, body: body && JSON.stringify(body) });
  const json = await res.json();
  if (!res.ok) throw new Error(`${method} ${path}: ${JSON.stringify(json)}`);
  return json;
}

function encode(value, key) {
  if (key === 'location' && Array.isArray(value)) return { __type: 'GeoPoint', latitude: value[0], longitude: value[1] };
  if (key.endsWith('Date') && /^\d{4}-\d\d-\d\dT/.test(value)) return { __type: 'Date', iso: value };
  if (value && typeof value === 'object' && !Array.isArray(value)) {
    return Object.fromEntries(Object.entries(value).map(([k, v]) => [k, encode(v, k)]));
  }
  return value;
}

async function create(className, fields) {
  const { objectId } = await call('POST', `/classes/${className}`, encode(fields, ''));
  return { __type: 'Pointer', className, objectId };
}

async function clear(className) {
  const { results } = await call('GET', `/classes/${className}?limit=1000&keys=objectId`);
  for (const { objectId } of results) await call('DELETE', `/classes/${className}/${objectId}`);
}

(async () => {
  for (const className of ['CHPIncidentLog', ...Object.keys(data)]) await clear(className);
  for (const [className, objects] of Object.entries(data)) {
    for (const fields of objects) {
      if (className === 'CHPIncident') {
        for (const list of ['logDetails', 'officerStatuses']) {
          fields[list] = await Promise.all(fields[list].map((entry) => create('CHPIncidentLog', entry)));
        }
      }
      await create(className, fields);
    }
  }
  console.log('seeded', Object.entries(data).map(([c, o]) => `${o.length} ${c}`).join(', '));
})().catch((e) => { console.error(e); process.exit(1); });
