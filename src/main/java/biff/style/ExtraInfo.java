package biff.style;

/**
 * Data that follows the fixed part of a record.
 */
public class ExtraInfo {
}
