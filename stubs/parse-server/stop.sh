#!/bin/sh
# Stops what start.sh started. "stop.sh wipe" also deletes the database, node_modules and npm cache.
cd "$(dirname "$0")"; D=$PWD
[ -f server.pid ] && kill "$(cat server.pid)" 2>/dev/null; rm -f server.pid
[ -f pgdata/postmaster.pid ] && runuser -u postgres -- /usr/lib/postgresql/15/bin/pg_ctl -D "$D/pgdata" -m fast -w stop
[ "${1:-}" = wipe ] && rm -rf pgdata pgsock node_modules .npm-cache server.log logs
exit 0
