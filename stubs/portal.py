#!/usr/bin/env python3
"""Stand-in for the app's portal (the code's hosts app.portal.example and updates.example), for runs and tests on
this machine. Start: python3 stubs/portal.py [port, default 8765]; it listens on 127.0.0.1 only. The app is pointed
at it by the system property portal.base (see RetrofitClient.portalUrl), e.g. -Dportal.base=http://127.0.0.1:8765/

Routes by path (the query string aside):
  GET  /.local/api/messages.php   action=get_active&app_version=V&app_type=T: the active messages of messages.json
                                  meant for that app type and version ("{base}" in an action: this portal)
  POST /.local/api/transfer.php   action=generate {phone}: a new transfer key, stored as pending
                                  action=upload {transfer_key, data}: stores the data under the key as uploaded
  GET  /.local/api/transfer.php   action=status&transfer_key=K: the stored key's status

Other stand-in handlers (update check, APK, offline page) live in their own module under stubs/ and add themselves
with one import line at the end of this file: the module does `from portal import ROUTES, reply, ...` and sets
ROUTES[path] = handler. A handler takes (request, query, body), where request is the BaseHTTPRequestHandler (for
headers such as Range), query a dict of the query's first values and body the request bytes, and returns
(status, headers dict, body bytes).
"""
import json
import os
import secrets
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

sys.modules.setdefault("portal", sys.modules[__name__])  # one ROUTES for this file run as a script and its importers
HERE = os.path.dirname(os.path.abspath(__file__))
ROUTES = {}
transfers = {}  # transfer key -> {"status", "created_at", "phone", "data"}
lock = threading.Lock()


def reply(obj, status=200):
    return status, {"Content-Type": "application/json; charset=utf-8"}, json.dumps(obj, ensure_ascii=False).encode()


def version_tuple(version):
    return tuple(int(p) if p.isdigit() else 0 for p in version.split("."))


def messages(request, query, body):
    if "app_version" not in query:
        return reply({"success": False, "message": "app_version is required"}, 400)
    with open(os.path.join(HERE, "messages.json"), encoding="utf-8") as f:
        stored = json.load(f)
    version = version_tuple(query["app_version"])
    active = [{k: m[k] for k in ("id", "title", "message", "date", "priority", "buttons")} for m in stored
              if m.get("active", True) and query.get("app_type", "local") in m.get("app_types", ["local"])
              and version_tuple(m.get("min_version", "0")) <= version]
    # "{base}" in a button's action is this portal as the request reached it
    base = "http://%s/" % request.headers.get("Host", "127.0.0.1")
    for m in active:
        m["buttons"] = [dict(b, action=b["action"].replace("{base}", base)) for b in m["buttons"]]
    return reply({"success": True, "data": active})


def key_data(key):
    record = transfers[key]
    return {"transfer_key": key, "status": record["status"], "created_at": record["created_at"]}


def transfer(request, query, body):
    action = query.get("action")
    now = time.strftime("%Y-%m-%d %H:%M:%S")
    with lock:
        if action == "generate" and request.command == "POST":
            phone = json.loads(body or b"{}").get("phone", "").strip()
            if not phone:
                return reply({"success": False, "message": "Telefon raqami kerak"})
            key = secrets.token_hex(4).upper()
            transfers[key] = {"status": "pending", "created_at": now, "phone": phone, "data": None}
            return reply({"success": True, "message": "Kalit yaratildi", "data": key_data(key)})
        if action == "upload" and request.command == "POST":
            sent = json.loads(body or b"{}")
            key = sent.get("transfer_key", "").strip()
            if not key or not isinstance(sent.get("data"), dict):
                return reply({"success": False, "message": "transfer_key va data kerak"})
            record = transfers.setdefault(key, {"created_at": now, "phone": None})
            record.update(status="uploaded", data=sent["data"])
            return reply({"success": True, "message": "Ma'lumotlar saqlandi (%d bo'lim)" % len(sent["data"]),
                          "data": key_data(key)})
        if action == "status":
            key = query.get("transfer_key", "").strip()
            if key not in transfers:
                return reply({"success": False, "message": "Kalit topilmadi: %s" % key})
            return reply({"success": True, "data": key_data(key)})
    return reply({"success": False, "message": "Unknown action: %s" % action}, 400)


ROUTES["/.local/api/messages.php"] = messages
ROUTES["/.local/api/transfer.php"] = transfer


class Handler(BaseHTTPRequestHandler):
    def handle_request(self):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length) if length else b""
        handler = ROUTES.get(url.path)
        status, headers, data = handler(self, query, body) if handler else reply(
            {"success": False, "message": "Not found: %s" % url.path}, 404)
        self.send_response(status)
        for name, value in headers.items():
            self.send_header(name, value)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    do_GET = do_POST = do_HEAD = handle_request


# Handlers in other files register here, one import line each.
import updates  # noqa: E402,F401  update check, APK download, offline page

if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("portal stand-in on http://127.0.0.1:%d/" % port, flush=True)
    server.serve_forever()
