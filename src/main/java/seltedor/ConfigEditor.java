package seltedor;

/**
 * SKELETON: to be written for real (issue 4).
 */
public class ConfigEditor extends javax.swing.JFrame {
}
