# Stand-in for the app's web service and for the payment API, for local runs and tests (Python 3 stdlib only).
"""
Usage: python3 stubs/webservice/server.py [--port N]
  Binds 127.0.0.1 (default port 8765, 0 = a free port) and prints "LISTENING <port>" once it serves.
  Seed data: seed.json beside this file. State (payments, seats, orders, answers, placement progress)
  is kept in memory per process and per user_id ("" is a user too).

POST /webservice/<endpoint>, form-encoded -> JSON {"status": true, ...} or {"status": false, "message": ...}
  getsampletest, sampletestpayment, submitsampletest, getsampletestresult,
  get_online_course, submit_online_course, online_course_payment, get_company_code,
  get_in_person_courses, submit_in_person_course, in_person_course_payment,
  get_exam, get_exam_location, submit_exam, exam_payment,
  get_personal_plan_appointment, submit_personal_plan_appointment, personal_plan_appointment_payment,
  getplacementTest, submitplacementanswer, gettips, get_subscription_text, subscription_product_id,
  getbook, book_payment, get_book_chapter_audio, getvideos, getgrammarbooster, get_page
POST /payment-api/orders (OrderRequest JSON) -> {orderCode, amount, paid: false}; bad Amount -> 400
POST /payment-api/orders/<orderCode>/charge -> {orderCode, paid: false, message}; never charges; unknown -> 404
GET  /files/<name> -> files the replies point at (wav, pdf, png, mp4 made at start; html from files/)
"""
import argparse, io, json, math, os, re, signal, struct, threading, time, wave, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "seed.json"), encoding="utf-8") as f:
    DATA = json.load(f)  # seats change in place as they are booked

LOCK = threading.Lock()
USERS = {}  # user_id -> per-user state
ORDERS = {}  # order_id -> {"kind", "user_id", "paid", ...}
PAY_ORDERS = {}  # payment API orderCode -> order
COUNTER = {"order": 1000, "pay": 7000000000}


# ---- files ----
RATE = 8000
TONE = struct.pack("<4000h", *(int(15000 * math.sin(2 * math.pi * 440 * i / RATE)) for i in range(4000)))  # 0.5 s


def make_wav():
    buf = io.BytesIO()
    with wave.open(buf, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(RATE)
        w.writeframes(TONE)
    return buf.getvalue()


def box(kind, *parts):
    data = b"".join(parts)
    return struct.pack(">I", 8 + len(data)) + kind + data


def make_mp4():
    """The tone as an MP4 file with one PCM audio track ('sowt': 16-bit little-endian samples)."""
    n, zero = len(TONE) // 2, b"\0" * 4
    matrix = struct.pack(">9I", 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
    entry = box(b"sowt", b"\0" * 6, struct.pack(">HHHIHHHHI", 1, 0, 0, 0, 1, 16, 0, 0, RATE << 16))

    def moov(data_offset):
        stbl = box(b"stbl", box(b"stsd", zero, struct.pack(">I", 1), entry),
                   box(b"stts", zero, struct.pack(">III", 1, n, 1)),
                   box(b"stsc", zero, struct.pack(">IIII", 1, 1, n, 1)),
                   box(b"stsz", zero, struct.pack(">II", 2, n)),
                   box(b"stco", zero, struct.pack(">II", 1, data_offset)))
        minf = box(b"minf", box(b"smhd", zero * 2), box(b"dinf", box(b"dref", zero, struct.pack(">I", 1),
                                                                   box(b"url ", struct.pack(">I", 1)))), stbl)
        mdia = box(b"mdia", box(b"mdhd", zero * 3, struct.pack(">IIHH", RATE, n, 0x55C4, 0)),
                   box(b"hdlr", zero * 2, b"soun", zero * 3, b"Tone\0"), minf)
        tkhd = box(b"tkhd", struct.pack(">I", 7), zero * 2, struct.pack(">II", 1, 0), struct.pack(">I", n),
                   zero * 2, struct.pack(">HHHH", 0, 0, 0x100, 0), matrix, zero * 2)
        mvhd = box(b"mvhd", zero * 3, struct.pack(">IIIH", RATE, n, 0x10000, 0x100), b"\0" * 10, matrix,
                   zero * 6, struct.pack(">I", 2))
        return box(b"moov", mvhd, box(b"trak", tkhd, mdia))
    ftyp = box(b"ftyp", b"isom", struct.pack(">I", 0x200), b"isommp41")
    offset = len(ftyp) + len(moov(0)) + 8
    return ftyp + moov(offset) + box(b"mdat", TONE)


def make_png(size=16, grey=0xC0):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    raw = b"".join(b"\0" + bytes([grey]) * size for _ in range(size))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 0, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def make_pdf(title):
    text = b"BT /F1 18 Tf 72 720 Td (" + re.sub(rb"[()\\]", b"", title) + b") Tj ET"
    objs = [b"<< /Type /Catalog /Pages 2 0 R >>", b"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            b"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
            b" /Resources << /Font << /F1 5 0 R >> >> >>",
            b"<< /Length %d >>\nstream\n%s\nendstream" % (len(text), text),
            b"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"]
    out, offsets = b"%PDF-1.4\n", []
    for i, obj in enumerate(objs, 1):
        offsets.append(len(out))
        out += b"%d 0 obj\n%s\nendobj\n" % (i, obj)
    xref = len(out)
    out += b"xref\n0 %d\n0000000000 65535 f \n" % (len(objs) + 1)
    out += b"".join(b"%010d 00000 n \n" % o for o in offsets)
    return out + b"trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objs) + 1, xref)


def build_files():
    names, files, wav, mp4, png = set(), {}, make_wav(), make_mp4(), make_png()

    def walk(o):
        if isinstance(o, dict):
            [walk(v) for v in o.values()]
        elif isinstance(o, list):
            [walk(v) for v in o]
        elif isinstance(o, str) and o.startswith("/files/"):
            names.add(o[len("/files/"):])
    walk(DATA)
    for n in names:
        ext = n.rsplit(".", 1)[-1]
        if ext == "wav":
            files[n] = ("audio/wav", wav)
        elif ext == "png":
            files[n] = ("image/png", png)
        elif ext == "pdf":
            files[n] = ("application/pdf", make_pdf(n[:-4].replace("_", " ").encode()))
        elif ext == "mp4":
            files[n] = ("video/mp4", mp4)
    for n in os.listdir(os.path.join(HERE, "files")):
        with open(os.path.join(HERE, "files", n), "rb") as f:
            files[n] = ("text/html; charset=utf-8", f.read())
    return files


FILES = build_files()


# ---- helpers ----
def ok(**kw):
    return dict(status=True, **kw)


def fail(message):
    return {"status": False, "message": message}


def user(p):
    return USERS.setdefault(p.get("user_id", ""), {"tests_paid": set(), "answers": {}, "done": {},
                                                    "books": set(), "placement": {}})


def find(items, item_id):
    return next((i for i in items if i["id"] == item_id), None)


def now():
    return time.strftime("%Y-%m-%d %H:%M:%S")


def norm(s):
    return " ".join(s.lower().split())


def new_order(kind, p, **extra):
    COUNTER["order"] += 1
    oid = str(COUNTER["order"])
    ORDERS[oid] = dict(kind=kind, user_id=p.get("user_id", ""), paid=False, fields=dict(p), **extra)
    return oid


def pay_order(kind, p):
    order = ORDERS.get(p.get("order_id", ""))
    if not order or order["kind"] != kind or order["user_id"] != p.get("user_id", ""):
        return fail("Order not found")
    if order["paid"]:
        return fail("Order already paid")
    order["paid"] = True
    return ok(message="Payment received for order %s" % p["order_id"])


ENDPOINTS = {}


def endpoint(fn):
    ENDPOINTS[fn.__name__] = fn
    return fn


# ---- listening tests ----
@endpoint
def getsampletest(p):
    u = user(p)
    return ok(result=[dict({k: v for k, v in t.items() if k != "key"}, payment=t["id"] in u["tests_paid"],
                           is_already_set=t["id"] in u["done"]) for t in DATA["sample_tests"]])


@endpoint
def sampletestpayment(p):
    t = find(DATA["sample_tests"], p.get("test_id", ""))
    if not t:
        return fail("Test not found")
    user(p)["tests_paid"].add(t["id"])
    return ok(message="Payment recorded for " + t["test_name"])


@endpoint
def submitsampletest(p):
    t, u = find(DATA["sample_tests"], p.get("test_id", "")), user(p)
    if not t:
        return fail("Test not found")
    part = {"1": range(1, 13), "2": range(13, 25)}.get(p.get("status"))
    if not part:
        return fail("Unknown status")
    u["answers"].setdefault(t["id"], {}).update({"text%d" % i: p.get("text%d" % i, "") for i in part})
    if p["status"] == "2":
        u["done"][t["id"]] = now()
    return ok(message="Answers saved")


@endpoint
def getsampletestresult(p):
    t, u = find(DATA["sample_tests"], p.get("test_id", "")), user(p)
    if not t:
        return fail("Test not found")
    if t["id"] not in u["done"]:
        return fail("You have not finished this test yet")
    answers, row, score = u["answers"][t["id"]], {}, [0, 0]
    for i, key in enumerate(t["key"]):
        given = answers.get("text%d" % (i + 1), "")
        row["text%d" % (i + 1)], row["text%d_ans" % (i + 1)] = given, key
        score[i // 12] += norm(given) == norm(key)
    return ok(test_id=t["id"], user_id=p.get("user_id", ""), part_a=str(score[0]), part_b=str(score[1]),
              created_date=u["done"][t["id"]], results=[row])


# ---- courses, exams, personal plan ----
@endpoint
def get_online_course(p):
    return ok(result=DATA["online_courses"]) if DATA["online_courses"] else fail("No online courses available")


@endpoint
def get_company_code(p):
    code = p.get("company_code", "").strip().lower()
    c = next((c for c in DATA["company_codes"] if c["code"].lower() == code), None)
    if not c:
        return fail("Invalid company code")
    return ok(company_price=c["company_price"], company_type=c["company_type"])


@endpoint
def submit_online_course(p):
    course = find(DATA["online_courses"], p.get("online_courses_id", ""))
    if not course:
        return fail("Course not found")
    seat = next((s for s in course["sheet"] if s["table_sheet_id"] == p.get("table_sheet_id")), None)
    if not seat:
        return fail("Seat not found")
    if seat["name"]:
        return fail("This seat is already booked")
    name = (p.get("first_name", "").strip() + " " + p.get("last_name", "").strip()).strip()
    if not name:
        return fail("Please enter your name")
    seat["name"] = name
    return ok(order_id=new_order("online", p, course_id=course["id"], seat=seat["table_sheet_id"]),
              message="Seat booked")


@endpoint
def online_course_payment(p):
    return pay_order("online", p)


@endpoint
def get_in_person_courses(p):
    if not DATA["in_person_courses"]:
        return fail("No courses available")
    return ok(result=DATA["in_person_courses"], center_location=DATA["center_location"])


@endpoint
def submit_in_person_course(p):
    course = find(DATA["in_person_courses"], p.get("in_person_courses_id", ""))
    if not course:
        return fail("Please select a course")
    return ok(order_id=new_order("in_person", p, course_id=course["id"]), message="Course booked")


@endpoint
def in_person_course_payment(p):
    return pay_order("in_person", p)


@endpoint
def get_exam(p):
    return ok(result=DATA["exams"]) if DATA["exams"] else fail("No exams available")


@endpoint
def get_exam_location(p):
    return ok(result=DATA["exam_locations"])


@endpoint
def submit_exam(p):
    if not find(DATA["exams"], p.get("exam_id", "")):
        return fail("Exam not found")
    if not find(DATA["exam_locations"], p.get("location_id", "")):
        return fail("Location not found")
    return ok(order_id=new_order("exam", p), message="Exam booked")


@endpoint
def exam_payment(p):
    return pay_order("exam", p)


@endpoint
def get_personal_plan_appointment(p):
    return ok(**DATA["personal_plan"])


@endpoint
def submit_personal_plan_appointment(p):
    if not p.get("appo_date") or not p.get("appo_time"):
        return fail("Please choose a date and time")
    return ok(order_id=new_order("plan", p), message="Appointment booked")


@endpoint
def personal_plan_appointment_payment(p):
    return pay_order("plan", p)


# ---- placement test ----
def placement_state(u):
    qs, answers = DATA["placement"]["questions"], u["placement"]
    for no, q in enumerate(qs, 1):
        if q["id"] not in answers:
            return ok(result=[{"is_completed": False, "question_id": q["id"], "question": q["question"],
                               "options": q["options"], "question_no": no, "total_questions": len(qs)}])
    score = sum(answers[q["id"]] == q["answer"] for q in qs)
    level = [lv for lv in DATA["placement"]["levels"] if score >= lv["min"]][-1]
    return ok(result=[{"is_completed": True, "result": level["level"],
                       "text": "You answered %d of %d correctly. %s" % (score, len(qs), level["text"])}])


@endpoint
def getplacementTest(p):
    return placement_state(user(p))


@endpoint
def submitplacementanswer(p):
    u, q = user(p), find(DATA["placement"]["questions"], p.get("question_id", ""))
    if not q:
        return fail("Question not found")
    if len(u["placement"]) == len(DATA["placement"]["questions"]):
        return fail("Placement test already completed")
    choice = next((o for o in q["options"] if norm(o) == norm(p.get("answer", ""))), None)
    if choice is None:
        return fail("Please choose one of the options")
    u["placement"][q["id"]] = choice
    return placement_state(u)


# ---- tips, subscription ----
@endpoint
def gettips(p):
    return ok(result=DATA["tips"])


@endpoint
def get_subscription_text(p):
    return ok(result=DATA["subscription_text"])


@endpoint
def subscription_product_id(p):
    return ok(product_id=DATA["subscription_product_id"])


# ---- books, videos, pages ----
def is_free(book):
    return float(book["price"].replace(",", "") or 0) == 0


@endpoint
def getbook(p):
    u = user(p)
    return ok(result=[dict(b, payment=b["id"] in u["books"]) for b in DATA["books"]])


@endpoint
def book_payment(p):
    b = find(DATA["books"], p.get("book_id", ""))
    if not b:
        return fail("Book not found")
    user(p)["books"].add(b["id"])
    return ok(message=("Added to your books: " if is_free(b) else "Payment recorded: ") + b["title"])


@endpoint
def get_book_chapter_audio(p):
    cid = p.get("chapter_id", "")
    book = next((b for b in DATA["books"] if find(b.get("chapter", []), cid)), None)
    if not book:
        return fail("Chapter not found")
    if not is_free(book) and book["id"] not in user(p)["books"]:
        return fail("Please buy this book first")
    items = DATA["chapter_audio"].get(cid, [])
    return ok(result=items) if items else fail("No audio for this chapter")


@endpoint
def getvideos(p):
    return ok(result=DATA["videos"])


@endpoint
def getgrammarbooster(p):
    return ok(result=DATA["grammar_boosters"])


@endpoint
def get_page(p):
    url = DATA["pages"].get(p.get("page", ""))
    return ok(url=url) if url else fail("Page not found")


# ---- payment API (a billing service stand-in: orders are created, never paid) ----
def create_payment_order(body):
    try:
        req = json.loads(body or b"{}")
        amount = req.get("Amount")
    except (ValueError, AttributeError):
        return 400, {"message": "Body is not an OrderRequest JSON object"}
    if isinstance(amount, bool) or not isinstance(amount, (int, float)) or amount <= 0:
        return 400, {"message": "Amount is missing or invalid"}
    COUNTER["pay"] += 1
    PAY_ORDERS[COUNTER["pay"]] = {"amount": amount, "email": req.get("email"), "tags": req.get("Tags"), "paid": False}
    return 200, {"orderCode": COUNTER["pay"], "amount": amount, "paid": False}


def charge_payment_order(code):
    order = PAY_ORDERS.get(int(code))
    if not order:
        return 404, {"message": "Order not found"}
    return 200, {"orderCode": int(code), "paid": order["paid"], "message": "Payment not completed"}


# ---- HTTP ----
def with_base(o, base):
    if isinstance(o, dict):
        return {k: with_base(v, base) for k, v in o.items()}
    if isinstance(o, list):
        return [with_base(v, base) for v in o]
    return base + o if isinstance(o, str) and o.startswith("/files/") else o


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def reply(self, code, body, ctype="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        name = self.path.split("?")[0][len("/files/"):] if self.path.startswith("/files/") else None
        if name in FILES:
            return self.reply(200, FILES[name][1], FILES[name][0])
        self.reply(404, b"Not found", "text/plain")

    def do_POST(self):
        path = self.path.split("?")[0].rstrip("/")
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        charge = re.fullmatch(r"/payment-api/orders/(\d+)/charge", path)
        with LOCK:
            if path.startswith("/webservice/"):
                fn = ENDPOINTS.get(path[len("/webservice/"):])
                if not fn:
                    return self.reply(404, fail("Unknown endpoint"))
                params = {k: v[0] for k, v in parse_qs(body.decode("utf-8"), keep_blank_values=True).items()}
                try:
                    result = fn(params)
                except Exception as e:  # reply rather than drop the connection
                    return self.reply(500, fail("Server error: %r" % e))
                return self.reply(200, with_base(result, "http://127.0.0.1:%d" % self.server.server_address[1]))
            if path == "/payment-api/orders":
                return self.reply(*create_payment_order(body))
            if charge:
                return self.reply(*charge_payment_order(charge.group(1)))
        self.reply(404, {"message": "Not found"})


def main():
    ap = argparse.ArgumentParser(description="Stand-in web service and payment API")
    ap.add_argument("--port", type=int, default=8765, help="port on 127.0.0.1 (0 = a free port)")
    httpd = ThreadingHTTPServer(("127.0.0.1", ap.parse_args().port), Handler)
    signal.signal(signal.SIGTERM, lambda *_: threading.Thread(target=httpd.shutdown).start())
    print("LISTENING %d" % httpd.server_address[1], flush=True)
    try:
        httpd.serve_forever(poll_interval=0.2)
    except KeyboardInterrupt:
        pass
    httpd.server_close()


if __name__ == "__main__":
    main()
