#!/usr/bin/env bash
# Starts and stops the stand-in for the app's server (StubServer.java beside this file).
#   server.sh start        start it in the background, unless it is already answering
#   server.sh stop         stop the one that start started
#   server.sh run CMD...   start it, run CMD, stop it, and exit with CMD's status
set -u
dir=$(cd "$(dirname "$0")" && pwd)
tls=$dir/tls
up() { (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && [ -f "$tls/truststore.p12" ]; }
case "${1:-}" in
    start)
        up && exit 0
        mkdir -p "$tls"
        nohup java "$dir/StubServer.java" "$tls" > "$tls/server.log" 2>&1 &
        echo $! > "$tls/server.pid"
        for _ in $(seq 1 150); do up && exit 0; sleep 0.2; done
        cat "$tls/server.log"; exit 1 ;;
    stop)
        [ -f "$tls/server.pid" ] && kill "$(cat "$tls/server.pid")" 2>/dev/null
        rm -f "$tls/server.pid"
        for _ in $(seq 1 50); do up || break; sleep 0.2; done ;;
    run)
        shift
        "$0" start || exit 1
        "$@"; rc=$?
        "$0" stop
        exit $rc ;;
    *) echo "usage: $0 start|stop|run CMD..." >&2; exit 2 ;;
esac
