package app.ooxml.names.drawing;

import app.ooxml.names.text.CharacterProperties;

/**
 * The character properties of a chart text run or paragraph (a:rPr, a:defRPr, a:endParaRPr).
 */
public class RunProperties extends CharacterProperties {
}
