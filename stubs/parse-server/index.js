// Stand-in for the app's Parse backend: parse-server 9 on PostgreSQL + PostGIS, with the app's
// cloud functions (cloud/main.js). The application id and client key are the app's manifest settings.
const express = require('express');
const { ParseServer } = require('parse-server');

const PORT = Number(process.env.PORT || 1337);
const HOST = process.env.HOST || '127.0.0.1';

const server = new ParseServer({
  appId: 'carc-app',
  clientKey: 'carc-client-key',
  masterKey: process.env.MASTER_KEY || 'carc-master-key',
  databaseURI: process.env.DATABASE_URI || 'postgres://carc:carcpass@127.0.0.1:5433/carc',
  cloud: __dirname + '/cloud/main.js',
  serverURL: `http://127.0.0.1:${PORT}/parse`,
  enableAnonymousUsers: true,
  allowClientClassCreation: true,
  logLevel: process.env.LOG_LEVEL || 'warn',
});

(async () => {
  await server.start();
  const app = express();
  app.use('/parse', server.app);
  app.listen(PORT, HOST, () => console.log(`parse-server listening on http://${HOST}:${PORT}/parse`));
})().catch((e) => { console.error('startup failed:', e); process.exit(1); });
