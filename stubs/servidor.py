# Stand-in for the conversion server that the app talks to: it offers the *.mp3 files of one folder.
# python3 stubs/servidor.py FOLDER [PORT]   (on 127.0.0.1, port 8000 by default)
import base64, json, os, sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, quote, urlsplit

carpeta = sys.argv[1]


class Servidor(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        if url.path == '/test/lista.php':
            canciones = []
            for nombre in sorted(os.listdir(carpeta)):
                if nombre.endswith('.mp3'):
                    titulo = nombre[:-4]
                    segundos = os.path.getsize(os.path.join(carpeta, nombre)) * 8 // 128000
                    png = os.path.join(carpeta, titulo + '.png')
                    image = base64.b64encode(open(png, 'rb').read()).decode() if os.path.isfile(png) else ''
                    # the code goes into the app's URL as it is: quoted, so that names with spaces work
                    canciones.append({'codigo': quote(titulo), 'titulo': titulo,
                                      'duration': '%d:%02d' % divmod(segundos, 60), 'image': image})
            self.enviar(200, json.dumps(canciones).encode())
        elif url.path == '/test/download_driver.php':
            ruta = os.path.join(carpeta, parse_qs(url.query).get('c', [''])[0] + '.mp3')
            if os.path.isfile(ruta):
                self.enviar(200, open(ruta, 'rb').read())
            else:
                self.enviar(404, b'')
        else:
            self.enviar(404, b'')

    def enviar(self, estado, cuerpo):
        self.send_response(estado)
        self.send_header('Content-Length', str(len(cuerpo)))
        self.end_headers()
        self.wfile.write(cuerpo)


HTTPServer(('127.0.0.1', int(sys.argv[2]) if len(sys.argv) > 2 else 8000), Servidor).serve_forever()
