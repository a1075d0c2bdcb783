// The app's cloud functions, written from their callers in the app. Every answer comes from
// queries on the stored classes.

const REPORT_CLASSES = {
  chpIncidents: 'CHPIncident',
  highwayCameras: 'HighwayCamera',
  restStops: 'RestStop',
  chainControl: 'ChainControl',
  roadClosures: 'RoadClosure',
};

// {filters: [{distance (meters), coordinate (GeoPoint)}]} -> each report class's objects within a
// filter's distance of its coordinate, nearest first; CHP incidents with their logs included.
Parse.Cloud.define('roadReports', async (request) => {
  const filters = request.params.filters || [];
  const result = {};
  for (const [key, className] of Object.entries(REPORT_CLASSES)) {
    const found = new Map();
    for (const filter of filters) {
      const point = new Parse.GeoPoint(filter.coordinate.latitude, filter.coordinate.longitude);
      const query = new Parse.Query(className);
      query.withinKilometers('location', point, filter.distance / 1000);
      query.limit(1000);
      if (className === 'CHPIncident') query.include(['logDetails', 'officerStatuses']);
      for (const object of await query.find()) found.set(object.id, object);
    }
    result[key] = [...found.values()];
  }
  return result;
});

// {installationId} -> {groupName: [{name, channelId}, ...], ...}
Parse.Cloud.define('chpAreas', async () => {
  const areas = await new Parse.Query('CHPArea').ascending('name').limit(1000).find();
  const groups = {};
  for (const area of areas) {
    const group = area.get('groupName');
    (groups[group] = groups[group] || []).push({ name: area.get('name'), channelId: area.get('channelId') });
  }
  return groups;
});

// {} -> a JSON string: the array of chain control signs, each with the sign's fields and lat, lng.
Parse.Cloud.define('highwaysWithChainControl', async () => {
  const signs = await new Parse.Query('ChainControl').limit(1000).find();
  return JSON.stringify(signs.map((sign) => {
    const { location, ...fields } = sign.toJSON();
    return { ...fields, lat: location.latitude, lng: location.longitude };
  }));
});

// {installationId} -> [{highway, highwayName}, ...]
Parse.Cloud.define('allHighwaysWithChainControl', async () => {
  const highways = await new Parse.Query('ChainControlHighway').ascending('highwayName').limit(1000).find();
  return highways.map((h) => ({ highway: h.get('highway'), highwayName: h.get('highwayName') }));
});

// {highway: number} -> {roadConditions: text}; an error when none is stored for it.
Parse.Cloud.define('highwayConditions', async (request) => {
  const condition = await new Parse.Query('HighwayCondition').equalTo('highway', String(request.params.highway)).first();
  if (!condition) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, `no conditions for highway ${request.params.highway}`);
  return { roadConditions: condition.get('roadConditions') };
});
