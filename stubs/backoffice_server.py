#!/usr/bin/env python3
"""Stand-in for the event back-office server (backend BuildConfig.SERVICE_URL), which can't be had
here. It serves, on 127.0.0.1 only, the calls the app makes:

  GET  /api/Info/GetUpdatesAndDeletesSubcategories/16?date=&theme=&page=&records=&lang=
  GET  /api/Info/GetUpdatesAndDeletes/16?date=&theme=&page=&records=&lang=
  POST /api/Info/PostInfo/16?emp_id=&theme=   (JSON body: the item, its answers in HTML_EDITOR)

from a JSON data file {"subcategories": [...], "infos": [...]} whose items use the app's JSON
names (ID, TITLE, TAG, CATEGORY, LAST_UPDATE_ON, ...). An item with "DELETED": true is sent as a
delete. The GETs answer the items of the theme (CATEGORY) changed after the date, page by page, with
the server's date; a posted item is kept under its theme and served back by GetUpdatesAndDeletes.
Every request is logged on standard error.

Usage: backoffice_server.py DATA_FILE PORT
"""
import json
import sys
import threading
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

LOCK = threading.Lock()


def now():
    return datetime.now().strftime("%Y-%m-%dT%H:%M:%S")


def updates_and_deletes(items, query):
    theme = query.get("theme", [""])[0]
    date = query.get("date", [""])[0]
    page = int(query.get("page", ["1"])[0])
    records = int(query.get("records", ["100"])[0])
    with LOCK:
        changed = sorted((i for i in items if i.get("CATEGORY") == theme and i.get("LAST_UPDATE_ON", "") > date),
                         key=lambda i: i["ID"])
    updates = [i for i in changed if not i.get("DELETED")]
    deletes = [{"DELETED_ID": i["ID"]} for i in changed if i.get("DELETED")]
    start = (page - 1) * records
    return {"date": now(), "updates": updates[start:start + records], "deletes": deletes if page == 1 else []}


class Handler(BaseHTTPRequestHandler):
    data = {"subcategories": [], "infos": []}

    def answer(self, code, body=None):
        payload = b"" if body is None else json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def do_GET(self):
        url = urlparse(self.path)
        query = parse_qs(url.query, keep_blank_values=True)
        if url.path == "/api/Info/GetUpdatesAndDeletesSubcategories/16":
            self.answer(200, updates_and_deletes(self.data["subcategories"], query))
        elif url.path == "/api/Info/GetUpdatesAndDeletes/16":
            self.answer(200, updates_and_deletes(self.data["infos"], query))
        else:
            self.answer(404, {"error": "no such call"})

    def do_POST(self):
        url = urlparse(self.path)
        query = parse_qs(url.query, keep_blank_values=True)
        body = self.rfile.read(int(self.headers.get("Content-Length", "0")))
        if url.path != "/api/Info/PostInfo/16":
            self.answer(404, {"error": "no such call"})
            return
        theme = query.get("theme", [""])[0]
        try:
            item = json.loads(body or b"{}")
        except ValueError:
            self.answer(400, {"error": "body is not JSON"})
            return
        if not theme or not isinstance(item, dict):
            self.answer(400, {"error": "a theme and a JSON object are needed"})
            return
        with LOCK:
            item["ID"] = max((i["ID"] for i in self.data["infos"]), default=0) + 1
            item["CATEGORY"] = theme
            item["LAST_UPDATE_ON"] = now()
            self.data["infos"].append(item)
        sys.stderr.write("posted to %s: %s\n" % (theme, json.dumps(item, ensure_ascii=False)))
        self.answer(200)


def main():
    if len(sys.argv) != 3:
        sys.exit(__doc__)
    with open(sys.argv[1], encoding="utf-8") as f:
        data = json.load(f)
    Handler.data = {"subcategories": data.get("subcategories", []), "infos": data.get("infos", [])}
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[2])), Handler)
    sys.stderr.write("back-office stub on http://127.0.0.1:%d/api/ with %s\n" % (server.server_port, sys.argv[1]))
    server.serve_forever()


if __name__ == "__main__":
    main()
