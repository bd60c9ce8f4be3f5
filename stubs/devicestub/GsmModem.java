/*
 * Stand-in for the GSM modem that SmsMessager (through nsio.GSM and Serial's terminal mode) sends
 * SMS alerts with (protocols.md section 4). It answers the AT command lines they send (E echo,
 * Z, other basic commands of the init string accepted, +CSCA, +CMGF, +CMGS) and, after
 * AT+CMGS="<number>" in text mode with an SMS centre set, takes the text up to Ctrl-Z and
 * records the message: printed and appended to sms-outbox.txt in the working directory.
 * Start:  socat pty,raw,echo=0,link=/tmp/gsmA pty,raw,echo=0,link=/tmp/gsmB &
 *         java -cp target/sunvision.jar devicestub.GsmModem [/tmp/gsmB]
 * and give /tmp/gsmA as the modem port (gsmport) in SunSetup's sms tab, AT+CMGS= as the send
 * command (smssend).
 */
package devicestub;

import java.io.FileWriter;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GsmModem implements EzLogger.Device {

    static final Pattern BASIC = Pattern.compile("(&?[A-Z])(\\d*)(=\\d*)?", Pattern.CASE_INSENSITIVE);

    boolean echo = true, text;
    int cmgf, ref;
    String csca = "", dest;
    StringBuilder line = new StringBuilder();

    public synchronized byte[] answer(byte[] in) throws Exception {
        StringBuilder r = new StringBuilder();
        for (byte b : in) {
            char c = (char) (b & 0xFF);
            if (echo) {
                r.append(c);
            }
            if (text && (c == 26 || c == 27)) { // Ctrl-Z sends, Esc cancels
                text = false;
                if (c == 26) {
                    record();
                    r.append(result("+CMGS: " + ++ref));
                }
                r.append(result("OK"));
                line.setLength(0);
            } else if (text || (c != '\r' && c != '\n' && c != 8)) {
                line.append(c);
            } else if (c == '\r') {
                String l = line.toString().trim();
                line.setLength(0);
                r.append(command(l));
            } else if (c == 8 && line.length() > 0) {
                line.setLength(line.length() - 1);
            }
        }
        return r.length() == 0 ? null : r.toString().getBytes("ISO-8859-1");
    }

    String command(String l) {
        if (!l.toUpperCase().startsWith("AT")) {
            return ""; // not a command line
        }
        System.out.println("< " + l);
        String s = l.substring(2);
        while (s.length() > 0) {
            Matcher m = BASIC.matcher(s);
            if (s.charAt(0) == '+') {
                int e = s.indexOf(';');
                String x = e < 0 ? s : s.substring(0, e), u = x.toUpperCase(), v = x.substring(x.indexOf('=') + 1).replace("\"", "");
                s = e < 0 ? "" : s.substring(e + 1);
                if (u.startsWith("+CSCA=")) {
                    csca = v.split(",")[0];
                } else if (u.matches("\\+CMGF=[01]")) {
                    cmgf = v.charAt(0) - '0';
                } else if (u.startsWith("+CMGS=") && cmgf == 1 && csca.length() > 0) {
                    dest = v.split(",")[0];
                    text = true;
                    return "\r\n> ";
                } else {
                    return result("ERROR");
                }
            } else if (m.lookingAt()) {
                String c = m.group(1).toUpperCase();
                int n = m.group(2).length() > 0 ? Integer.parseInt(m.group(2)) : 0;
                if (c.equals("E")) {
                    echo = n != 0;
                } else if (c.equals("Z") || c.equals("&F")) {
                    echo = true;
                }
                s = s.substring(m.end());
            } else {
                return result("ERROR");
            }
        }
        return result("OK");
    }

    String result(String w) {
        return "\r\n" + w + "\r\n";
    }

    void record() throws Exception {
        String m = new Date() + " to " + dest + " via " + csca + ": " + line;
        System.out.println("SMS " + m);
        FileWriter w = new FileWriter("sms-outbox.txt", true);
        w.write(m + "\n");
        w.close();
    }

    public static void main(String[] args) throws Exception {
        EzLogger.pty(args.length > 0 ? args[0] : "/tmp/gsmB", new GsmModem());
    }
}
