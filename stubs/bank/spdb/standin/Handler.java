// Stand-in for SPDB's front machine and BiSafe signing service: one transaction code's handler.
package spdb.standin;

import org.jdom2.Element;

public interface Handler {
    /** Answers a verified request; returns the answer's body element (named "body"). */
    Element handle(Request req);
}
