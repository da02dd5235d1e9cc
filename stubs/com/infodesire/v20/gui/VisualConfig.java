// Stand-in for the host framework (com.infodesire.v20): the visual settings component; the code only looks it up by type and hands it on.
package com.infodesire.v20.gui;

public class VisualConfig {
}
