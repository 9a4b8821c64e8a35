# Saves a one-paragraph Writer document as an encrypted Word 97 .doc (password "secret").
# How the fixtures here were made (LibreOffice 7.4, Debian package libreoffice-writer-nogui):
#   soffice --headless --convert-to doc fixture.fodt          -> fixture.doc
#   /usr/bin/python3 encrypt.py "$PWD/encrypted.doc"           -> encrypted.doc (python3-uno)
import subprocess, time, uno, sys
from com.sun.star.beans import PropertyValue
def prop(n, v):
    p = PropertyValue(); p.Name = n; p.Value = v; return p
proc = subprocess.Popen(["soffice", "--headless", "--invisible", "--norestore",
                         "--accept=socket,host=localhost,port=2202;urp;"])
ctx = None
for _ in range(60):
    try:
        local = uno.getComponentContext()
        resolver = local.ServiceManager.createInstanceWithContext("com.sun.star.bridge.UnoUrlResolver", local)
        ctx = resolver.resolve("uno:socket,host=localhost,port=2202;urp;StarOffice.ComponentContext")
        break
    except Exception:
        time.sleep(1)
desktop = ctx.ServiceManager.createInstanceWithContext("com.sun.star.frame.Desktop", ctx)
doc = desktop.loadComponentFromURL("private:factory/swriter", "_blank", 0, (prop("Hidden", True),))
doc.Text.setString("Secret text")
doc.storeToURL("file://" + sys.argv[1], (prop("FilterName", "MS Word 97"), prop("Password", "secret")))
doc.close(True)
try:
    desktop.terminate()
except Exception:
    pass
proc.wait(timeout=30)
