/*
 * A JSON object is kept as an insertion-ordered map whose values are strings, numbers, booleans,
 * null, nested P3Json objects or lists. toJSONText writes it recursively through writeValue.
 * parseJSON reads a text with a recursive-descent Parser whose single pos cursor is advanced by
 * every read method. Each read method starts at the character that selects it and leaves pos just
 * past what it read.
 */
package com.valnolia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

//*********************************************************************************
//
//                              P3Json
//
//  A JSON object held as an ordered String -> Object map.  Values are String,
//  Number, Boolean, null, P3Json (nested objects) or ArrayList (nested arrays).
//  parseJSON() reads a JSON text; toJSONText() writes this object as JSON.
//
//*********************************************************************************
@SuppressWarnings("serial")
public class P3Json extends LinkedHashMap<String, Object>
{
	public P3Json()
	{
		super();
	}

	/** Creates a child object, stores it under key and returns it. */
	public P3Json addJsonElement(String key)
	{
		P3Json child = new P3Json();
		put(key, child);
		return child;
	}

	public String toJSONText()
	{
		StringBuilder sb = new StringBuilder();
		writeValue(sb, this);
		return sb.toString();
	}

	@Override
	public String toString()
	{
		return toJSONText();
	}

	/**
	 * Parses a JSON text: a top level array gives one P3Json per element,
	 * a top level object gives a one element list.  Throws on malformed text.
	 */
	public static ArrayList<P3Json> parseJSON(String text) throws Exception
	{
		ArrayList<P3Json> retval = new ArrayList<>();
		// A null or blank text yields an empty list rather than an error.
		if (text == null || text.trim().isEmpty()) return retval;
		Parser p = new Parser(text);
		Object top = p.readValue();
		p.skipWhite();
		// Anything but whitespace after the first value is rejected.
		if (p.pos < text.length()) throw new Exception("JSON: unexpected text at " + p.pos);
		if (top instanceof P3Json)
			retval.add((P3Json) top);
		else if (top instanceof List)
		{
			for (Object next : (List<?>) top)
			{
				if (next instanceof P3Json) retval.add((P3Json) next);
				else
				{
					// Values that are not objects are wrapped under the key "value"; for example
					// [1,{"a":2}] gives {"value":1} and {"a":2}.
					P3Json wrap = new P3Json();		// a plain value in a top level array
					wrap.put("value", next);
					retval.add(wrap);
				}
			}
		}
		else
		{
			P3Json wrap = new P3Json();
			wrap.put("value", top);
			retval.add(wrap);
		}
		return retval;
	}

	// ============== Writing ==============

	private static void writeValue(StringBuilder sb, Object val)
	{
		if (val == null) sb.append("null");
		else if (val instanceof Map)
		{
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) val).entrySet())
			{
				if (!first) sb.append(',');
				first = false;
				writeString(sb, String.valueOf(e.getKey()));
				sb.append(':');
				writeValue(sb, e.getValue());
			}
			sb.append('}');
		}
		else if (val instanceof Iterable)
		{
			sb.append('[');
			boolean first = true;
			for (Object next : (Iterable<?>) val)
			{
				if (!first) sb.append(',');
				first = false;
				writeValue(sb, next);
			}
			sb.append(']');
		}
		else if (val instanceof Object[])
		{
			writeValue(sb, java.util.Arrays.asList((Object[]) val));
		}
		else if (val instanceof Boolean) sb.append(val.toString());
		else if (val instanceof Number)
		{
			double d = ((Number) val).doubleValue();
			// JSON has no form for NaN or infinity, so these are written as null.
			if (Double.isNaN(d) || Double.isInfinite(d)) sb.append("null");
			else sb.append(val.toString());
		}
		else writeString(sb, val.toString());
	}

	private static void writeString(StringBuilder sb, String s)
	{
		sb.append('"');
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '"':  sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				case '\b': sb.append("\\b"); break;
				case '\f': sb.append("\\f"); break;
				default:
					if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
					else sb.append(c);
			}
		}
		sb.append('"');
	}

	// ============== Reading (recursive descent) ==============

	private static class Parser
	{
		final String s;
		int pos = 0;

		Parser(String text) { s = text; }

		void skipWhite()
		{
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
		}

		Exception error(String what)
		{
			return new Exception("JSON: " + what + " at position " + pos);
		}

		Object readValue() throws Exception
		{
			skipWhite();
			if (pos >= s.length()) throw error("unexpected end");
			char c = s.charAt(pos);
			if (c == '{') return readObject();
			if (c == '[') return readArray();
			if (c == '"') return readString();
			// The literals are matched by prefix alone. The character after them is judged by the
			// caller, so "truex" fails there with "expected ',' or ...".
			if (s.startsWith("true", pos)) { pos += 4; return Boolean.TRUE; }
			if (s.startsWith("false", pos)) { pos += 5; return Boolean.FALSE; }
			if (s.startsWith("null", pos)) { pos += 4; return null; }
			if (c == '-' || (c >= '0' && c <= '9')) return readNumber();
			throw error("unexpected character '" + c + "'");
		}

		P3Json readObject() throws Exception
		{
			P3Json obj = new P3Json();
			pos++;	// {
			skipWhite();
			if (pos < s.length() && s.charAt(pos) == '}') { pos++; return obj; }
			while (true)
			{
				skipWhite();
				if (pos >= s.length() || s.charAt(pos) != '"') throw error("expected a member name");
				String key = readString();
				skipWhite();
				if (pos >= s.length() || s.charAt(pos) != ':') throw error("expected ':'");
				pos++;
				// A repeated key replaces the earlier value. LinkedHashMap keeps the position of
				// the key's first appearance.
				obj.put(key, readValue());
				skipWhite();
				if (pos >= s.length()) throw error("unterminated object");
				char c = s.charAt(pos++);
				if (c == '}') return obj;
				if (c != ',') throw error("expected ',' or '}'");
			}
		}

		ArrayList<Object> readArray() throws Exception
		{
			ArrayList<Object> list = new ArrayList<>();
			pos++;	// [
			skipWhite();
			if (pos < s.length() && s.charAt(pos) == ']') { pos++; return list; }
			while (true)
			{
				list.add(readValue());
				skipWhite();
				if (pos >= s.length()) throw error("unterminated array");
				char c = s.charAt(pos++);
				if (c == ']') return list;
				if (c != ',') throw error("expected ',' or ']'");
			}
		}

		String readString() throws Exception
		{
			StringBuilder sb = new StringBuilder();
			pos++;	// opening quote
			while (pos < s.length())
			{
				char c = s.charAt(pos++);
				if (c == '"') return sb.toString();
				if (c != '\\') { sb.append(c); continue; }
				// A backslash at the very end breaks out of the loop and reports an unterminated
				// string.
				if (pos >= s.length()) break;
				char e = s.charAt(pos++);
				switch (e)
				{
					case 'n': sb.append('\n'); break;
					case 'r': sb.append('\r'); break;
					case 't': sb.append('\t'); break;
					case 'b': sb.append('\b'); break;
					case 'f': sb.append('\f'); break;
					case 'u':
						if (pos + 4 > s.length()) throw error("bad unicode escape");
						// The four characters are parsed as hexadecimal. Non-hex digits throw
						// NumberFormatException straight from parseInt instead of a positioned
						// error.
						sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
						pos += 4;
						break;
					// \", \\ and \/ keep the escaped character, and so does any other escape
					// letter.
					default: sb.append(e);	// \" \\ \/
				}
			}
			throw error("unterminated string");
		}

		Number readNumber() throws Exception
		{
			int start = pos;
			if (s.charAt(pos) == '-') pos++;
			// Any '.', 'e', 'E', '+' or '-' after the leading sign makes the number a Double. For
			// example "12" gives the Long 12 and "1.5e3" gives the Double 1500.0.
			boolean integral = true;
			while (pos < s.length())
			{
				char c = s.charAt(pos);
				if (c >= '0' && c <= '9') pos++;
				else if (c == '.' || c == 'e' || c == 'E' || c == '+' || c == '-') { integral = false; pos++; }
				else break;
			}
			String num = s.substring(start, pos);
			try
			{
				if (integral) return Long.valueOf(num);
				return Double.valueOf(num);
			}
			catch (NumberFormatException nfe)
			{
				// A digit string too long for a long, such as twenty nines, becomes a BigDecimal.
				// Text no parser accepts, such as "1-2", reports a bad number.
				try { return new java.math.BigDecimal(num); }	// e.g. too long for a long
				catch (NumberFormatException nfe2) { throw error("bad number '" + num + "'"); }
			}
		}
	}
}
