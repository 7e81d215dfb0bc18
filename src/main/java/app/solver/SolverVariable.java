/*
 * Holds a solver variable's value and state, plus a growable list of listeners that are notified
 * when the variable is resolved or its dependents are cleared. Listeners occupy the first
 * listenerCount slots of listeners, and each is added once by identity; resolve and
 * clearDependents call every registered listener and then empty the list. reset returns the fields
 * to their starting state so the object can be reused.
 */
package app.solver;

import java.util.Arrays;

public class SolverVariable {
    public static int idCounter = 1;

    public SolverVariable(int solverId) {
        this.solverId = solverId;
    }
    public float value;
    public void reset() {
        this.solverId = 5;
        this.mode = 0;
        this.index = -1;
        this.nextIndex = -1;
        this.value = 0.0f;
        this.resolved = false;
        for (int i = 0; i < this.listenerCount; i++) {
            this.listeners[i] = null;
        }
        this.listenerCount = 0;
        this.extra = 0;
        this.used = false;
        Arrays.fill(this.tempValues, 0.0f);
    }

    /**
     * Duplicates are detected by identity and ignored; when every slot is full the array doubles,
     * e.g. from 16 to 32, and earlier entries keep their positions.
     */
    public final void addListener(Listener x) {
        for (int i = 0; i < this.listenerCount; i++) {
            if (this.listeners[i] == x) return;
        }

        if (this.listenerCount >= this.listeners.length) {
            this.listeners = Arrays.copyOf(this.listeners, this.listeners.length * 2);
        }

        this.listeners[this.listenerCount] = x;
        this.listenerCount++;
    }

    /**
     * Shifts the later entries one slot to the left so registration order is kept; only the first
     * match is removed, and a listener that is not present leaves the list unchanged.
     */
    public final void removeListener(Listener x) {
        for (int i = 0; i < this.listenerCount; i++) {
            if (this.listeners[i] == x) {
                for (int j = i; j < this.listenerCount - 1; j++) {
                    this.listeners[j] = this.listeners[j + 1];
                }
                this.listenerCount--;
                return;
            }
        }
    }

    /**
     * Listeners are notified in registration order with the new value already stored, then the
     * count is zeroed so that none of them is notified twice.
     */
    public void resolve(Source fromWhere, float value) {
        this.value = value;
        this.resolved = true;
        for (int i = 0; i < this.listenerCount; i++) {
            this.listeners[i].updateFromVariable(this, false);
        }
        this.listenerCount = 0;
    }

    public final void clearDependents(Listener listenerToIgnore) {
        for (int i = 0; i < this.listenerCount; i++) {
            this.listeners[i].updateFromListener(listenerToIgnore, false);
        }
        this.listenerCount = 0;
    }

    @Override
    public String toString() {
        return "" + this.index;
    }

    public boolean used;
    public int index = -1;
    public int nextIndex = -1;
    public int mode = 0;
    public boolean resolved = false;
    public float[] values = new float[9];
    public float[] tempValues = new float[9];
    public Listener[] listeners = new Listener[16];
    public int listenerCount = 0;
    public int solverId;
    public int extra = 0;
}
