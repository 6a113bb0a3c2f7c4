// Stands in for MPAndroidChart's Legend (held settings only).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
