package app.recorder;

import java.util.Comparator;

import org.soltetec.torque.pid.PID;

//
// This helper class gives a PID name comparator so that we can sort names
// of PID's properly
//
public class PidNameComparator implements Comparator {

    /**
     * Null PIDs and null names compare as empty strings, so they sort first. The ordering ignores
     * case.
     */
    @Override
    public int compare(Object lhs, Object rhs) {

        String fullName1 = "";
        String fullName2 = "";

        PID l = (PID) lhs;
        PID r = (PID) rhs;

        if (l!=null && l.getName()!=null) {
            fullName1 = l.getName();
        }

        if (r!=null && r.getName()!=null) {
            fullName2 = r.getName();
        }

        return fullName1.compareToIgnoreCase(fullName2);
    }
}
