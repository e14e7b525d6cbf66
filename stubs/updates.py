"""Stand-in for the portal's app-update service (updates.example/.local/api/update.php, which UpdateRepository asks)
and its offline page (app.portal.example/.local/api/offline.php, which OfflinePageManager keeps). portal.py registers
these handlers; the stand-in is started as portal.py says.

The update it serves is the APK file named by the environment variable PORTAL_APK (default stubs/update/app.apk),
with its changelog, one change a line, in changelog.txt beside it. The APK's version is read from the file itself
with Debian's aapt (`aapt dump badging`).
  GET /.local/api/update.php  action=check_update&version=V: whether V is older than the APK's version, with the
                              APK's version, download URL, size and changelog
                              action=download: the APK's bytes, from the byte a `Range: bytes=N-` header asks for
                              (206), sent at about 512 KB a second, as over a mobile network, so that the download's
                              progress, pause and resume can be followed
  GET /.local/api/offline.php the page in offline.html
"""
import os
import re
import subprocess
import time

from portal import HERE, ROUTES, reply, version_tuple

RATE = 512 * 1024  # bytes a second
CHUNK = 32 * 1024


def apk_path():
    return os.environ.get("PORTAL_APK", os.path.join(HERE, "update", "app.apk"))


def apk_version(path):
    badging = subprocess.run(["aapt", "dump", "badging", path], capture_output=True, text=True).stdout
    found = re.search(r"versionName='([^']*)'", badging)
    return found.group(1) if found else None


def changelog(path):
    notes = os.path.join(os.path.dirname(path), "changelog.txt")
    if not os.path.exists(notes):
        return []
    with open(notes, encoding="utf-8") as f:
        return [line.strip() for line in f if line.strip()]


class PacedWriter:
    """The response's writer, passing the bytes on at RATE."""

    def __init__(self, wfile):
        self.wfile = wfile

    def write(self, data):
        for start in range(0, len(data), CHUNK):
            self.wfile.write(data[start:start + CHUNK])
            time.sleep(CHUNK / RATE)
        return len(data)

    def __getattr__(self, name):
        return getattr(self.wfile, name)


def update(request, query, body):
    path = apk_path()
    version = apk_version(path) if os.path.exists(path) else None
    if version is None:
        return reply({"success": False, "message": "No update APK at %s" % path}, 404)
    action = query.get("action")
    if action == "check_update":
        if "version" not in query:
            return reply({"success": False, "message": "version is required"}, 400)
        return reply({"success": True, "data": {
            "is_latest": version_tuple(query["version"]) >= version_tuple(version),
            "version": version,
            "update_url": "http://%s/.local/api/update.php?action=download" % request.headers["Host"],
            "update_size": "%.1f MB" % (os.path.getsize(path) / 1048576),
            "changelog": changelog(path)}})
    if action == "download":
        with open(path, "rb") as f:
            data = f.read()
        asked = re.match(r"bytes=(\d+)-", request.headers.get("Range", ""))
        start = int(asked.group(1)) if asked else 0
        if start >= len(data) > 0:
            return 416, {"Content-Range": "bytes */%d" % len(data)}, b""
        headers = {"Content-Type": "application/vnd.android.package-archive", "Accept-Ranges": "bytes"}
        request.wfile = PacedWriter(request.wfile)
        if not asked:
            return 200, headers, data
        headers["Content-Range"] = "bytes %d-%d/%d" % (start, len(data) - 1, len(data))
        return 206, headers, data[start:]
    return reply({"success": False, "message": "Unknown action: %s" % action}, 400)


def offline(request, query, body):
    with open(os.path.join(HERE, "offline.html"), "rb") as f:
        return 200, {"Content-Type": "text/html; charset=utf-8"}, f.read()


ROUTES["/.local/api/update.php"] = update
ROUTES["/.local/api/offline.php"] = offline
