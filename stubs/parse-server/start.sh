#!/bin/sh
# Starts the stand-in Parse backend on a fresh Debian 12 machine of this kind (root, Node.js >= 20.19):
# installs PostgreSQL 15 + PostGIS and the npm packages when missing, starts a private database
# cluster on 127.0.0.1:5433 and parse-server on 127.0.0.1:1337/parse in the background, waits until
# /parse/health says ready, and loads the seed data. Stop it with stop.sh.
set -eu
cd "$(dirname "$0")"; D=$PWD
PGBIN=/usr/lib/postgresql/15/bin PGPORT=5433
export DEBIAN_FRONTEND=noninteractive npm_config_cache="$D/.npm-cache"

if [ ! -x $PGBIN/postgres ] || [ ! -d /usr/share/postgresql/15/extension ] || ! ls /usr/share/postgresql/15/extension/postgis.control >/dev/null 2>&1 || ! command -v curl >/dev/null; then
  apt-get update -qq
  apt-get install -y -qq -o DPkg::Lock::Timeout=120 --no-install-recommends --no-upgrade \
    postgresql-15 postgresql-15-postgis-3 curl ca-certificates >/dev/null
fi

install -d -o postgres -g postgres -m 700 pgdata
install -d -o postgres -g postgres pgsock
[ -f pgdata/PG_VERSION ] || runuser -u postgres -- $PGBIN/initdb -D "$D/pgdata" -U postgres \
  --auth-local=trust --auth-host=scram-sha-256 -E UTF8 --locale=C.UTF-8 >/dev/null
[ -f pgdata/postmaster.pid ] || runuser -u postgres -- $PGBIN/pg_ctl -D "$D/pgdata" -l "$D/pgdata/server.log" -w \
  -o "-p $PGPORT -c listen_addresses=127.0.0.1 -k $D/pgsock" start
PSQL="runuser -u postgres -- psql -h $D/pgsock -p $PGPORT -qAt -v ON_ERROR_STOP=1"
[ "$($PSQL -c "SELECT 1 FROM pg_roles WHERE rolname='carc'")" = 1 ] || $PSQL -c "CREATE ROLE carc LOGIN PASSWORD 'carcpass'"
[ "$($PSQL -c "SELECT 1 FROM pg_database WHERE datname='carc'")" = 1 ] || $PSQL -c "CREATE DATABASE carc OWNER carc"
$PSQL -d carc -c "CREATE EXTENSION IF NOT EXISTS postgis"

[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund --loglevel=error

if ! curl -sf http://127.0.0.1:1337/parse/health >/dev/null; then
  setsid nohup node index.js > server.log 2>&1 < /dev/null & echo $! > server.pid
  i=0; until curl -sf http://127.0.0.1:1337/parse/health >/dev/null; do
    kill -0 "$(cat server.pid)" 2>/dev/null || { cat server.log; exit 1; }
    i=$((i+1)); [ $i -lt 240 ] || { echo "parse-server did not start"; exit 1; }; sleep 0.5; done
fi
echo "parse-server ready on http://127.0.0.1:1337/parse"

node seed.js
