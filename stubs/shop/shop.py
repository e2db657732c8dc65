#!/usr/bin/env python3
"""Stand-in for the shop's web site (not the shop): an HTTP proxy on 127.0.0.1 that answers for
every shop domain of country_values. Plain http comes with absolute URIs; https comes through
CONNECT and is answered over TLS with a certificate made at start. Serves a home page (/),
products (/dp/ASIN) from products.txt and wishlists (/hz/wishlist/ls/ID) from lists.txt, read
on every request. Usage: shop.py PORT DIR. DIR holds those files and gets the certificate and a
PKCS12 trust store (trust.p12, password changeit). Prints "ready"; ends when stdin closes."""
import html, os, re, ssl, subprocess, sys, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit

port, d = int(sys.argv[1]), sys.argv[2]
os.makedirs(d, exist_ok=True)
crt, key, trust = (os.path.join(d, n) for n in ('shop.crt', 'shop.key', 'trust.p12'))
res = os.path.join(os.path.dirname(os.path.abspath(__file__)), '../../src/main/res/values/arrays.xml')
domains = re.findall(r'<item>(amazon\.[^<]+)</item>', open(res).read())
san = ','.join(f'DNS:{x},DNS:*.{x}' for x in domains)
run = lambda *a: subprocess.run(a, check=True, capture_output=True)
run('openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-keyout', key, '-out', crt,
    '-days', '30', '-subj', '/CN=shop stand-in', '-addext', 'subjectAltName=' + san)
if os.path.exists(trust):
    os.remove(trust)
run('keytool', '-importcert', '-noprompt', '-alias', 'shop', '-file', crt, '-keystore', trust,
    '-storetype', 'PKCS12', '-storepass', 'changeit')
tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
tls.load_cert_chain(crt, key)


def table(name):
    with open(os.path.join(d, name)) as f:
        return {r[0]: r for r in (l.rstrip('\n').split('|') for l in f if l.strip() and l[0] != '#')}


def product(p):
    _, title, brand, price, warehouse, rating, reviews, image = map(html.escape, p)
    if warehouse:
        warehouse = ('<div id="olp_feature_div"><div class="a-section a-spacing-small a-spacing-top-small">'
                     f'<span><a href="#"><span class="a-size-base a-color-price">{warehouse}</span></a></span></div></div>')
    return (f'<h1 id="title">{title}</h1><a id="bylineInfo">Visit the {brand} Store</a>'
            f'<span id="acrPopover" title="{rating} out of 5 stars"></span><span id="acrCustomerReviewText">{reviews}</span>'
            f'<span id="price_inside_buybox">{price}</span>{warehouse}'
            f'<div id="imgTagWrapperId"><img src="{image}" data-old-hires="{image}"></div>')


def wishlist(items, products):
    lis = ''.join(f'<li><a class="a-link-normal" href="/dp/{a}"><img src="{html.escape(products[a][7]) if a in products else ""}"></a></li>'
                  for a in items)
    return f'<input type="hidden" id="viewItemCount" value="{len(items)}"><ul id="g-items"><li>Wishlist</li>{lis}</ul>'


class Shop(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def do_CONNECT(self):
        self.send_response(200)
        self.end_headers()
        self.connection = tls.wrap_socket(self.connection, server_side=True)
        self.rfile, self.wfile = self.connection.makefile('rb'), self.connection.makefile('wb')

    def do_GET(self):
        path, products = urlsplit(self.path).path, table('products.txt')
        dp, ls = re.search(r'/dp/(\w+)', path), re.fullmatch(r'/hz/wishlist/ls/(\w+)/?', path)
        lists = table('lists.txt')
        if path == '/':
            body = ''.join(f'<p><a href="/dp/{a}">{html.escape(p[1])}</a></p>' for a, p in products.items())
        elif dp and dp[1] in products:
            body = product(products[dp[1]])
        elif ls and ls[1] in lists:
            body = wishlist(lists[ls[1]][1:], products)
        else:
            body = None
        data = f'<html><body>{body or "Not found"}</body></html>'.encode()
        self.send_response(200 if body else 404)
        self.send_header('Content-Type', 'text/html; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


server = ThreadingHTTPServer(('127.0.0.1', port), Shop)
threading.Thread(target=server.serve_forever, daemon=True).start()
print('ready', flush=True)
sys.stdin.read()
