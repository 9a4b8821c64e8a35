package app.sheet.formula;

/**
 * The formula data of a cell (its cached result and formula element). The cells of the text
 * sheets have none; the members come with the formula and BIFF cells.
 */
public class CellStyle2 {
}
