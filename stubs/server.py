#!/usr/bin/env python3
"""Stand-in for the app's server, which can't be had here. It answers every endpoint that
RXRetrofit calls, in the APIResult envelope, from server-data.json beside it, and keeps what the
app sends (locations, trip status, device tokens, support requests, student statuses) so that later
answers follow from it. Usage: python3 stubs/server.py [port]; the base URL is http://127.0.0.1:port/
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "server-data.json")) as f:
    data = json.load(f)
trip = data["tripDetails"]
students = {s["studentId"]: s for s in data["students"]}
kept = {"locations": [], "deviceTokens": [], "supportRequests": []}


def answer(path, body):
    if path == "getConfig":
        if body.get("imeiNumber") not in data["devices"]:
            raise LookupError("Unknown device %s" % body.get("imeiNumber"))
        return {"config": data["config"], "tripDetails": trip}
    if path == "forceUpdate":
        return {"versionInfo": data["versionInfo"]}
    if path == "getStudentList":
        return list(students.values())
    if path == "updateTripStatus":
        trip["status"] = body["status"]
        return "Trip status %s" % body["status"]
    if path == "getTripStatus":
        return {"tripStatus": {"status": trip.get("status")}}
    if path == "updateLocation":
        kept["locations"] += body["locations"]
        return "%d locations stored" % len(kept["locations"])
    if path == "updateDeviceInfo":
        kept["deviceTokens"].append(body["fcmToken"])
        return "Token stored"
    if path == "technicalSupport":
        kept["supportRequests"].append(body)
        return "Request %d stored" % len(kept["supportRequests"])
    if path == "updateStudentStatus":
        students[body["studentId"]]["status"] = body["status"]
        return "Status stored"
    raise KeyError(path)


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or "{}")
        code = 200
        try:
            result = {"isSuccess": True, "data": answer(self.path.strip("/"), body)}
        except LookupError as e:
            code = 404 if isinstance(e, KeyError) else 200
            result = {"isSuccess": False, "error": {"message": str(e)}}
        out = json.dumps(result).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)


ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8765), Handler).serve_forever()
