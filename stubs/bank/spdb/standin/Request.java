// Stand-in for SPDB's front machine and BiSafe signing service: a verified request as the handlers see it.
package spdb.standin;

import org.jdom2.Element;

public final class Request {
    public final String transCode, masterID;
    public final Element body;
    public final Ledger ledger;

    Request(String transCode, String masterID, Element body, Ledger ledger) {
        this.transCode = transCode;
        this.masterID = masterID;
        this.body = body;
        this.ledger = ledger;
    }

    public String text(String child) {
        String t = body.getChildTextTrim(child);
        return t == null ? "" : t;
    }

    public String transMasterID() {
        String t = text("transMasterID");
        return t.isEmpty() ? masterID : t;
    }
}
