/*
 * Parses an XPath query string into a tree of xpath_ast_node objects and evaluates that tree
 * against xml_node trees. parse() creates an xpath_lexer, which keeps one token of lookahead in
 * cur_lexeme. Recursive-descent methods consume those tokens, using precedence climbing for binary
 * operators, and build root. evaluate_node_set then walks root from a context node: eval_node_set
 * hands steps to step_do and step_fill, which collect nodes per axis and node test, and predicates
 * prune them through eval_boolean, eval_number, eval_string and the comparison helpers. parse()
 * must succeed before evaluation, and parse and evaluation errors are thrown as plain Exceptions
 * carrying a message.
 */
package com.ca.catdm.datamasker.pugixml;

import java.util.ArrayList;
import java.util.List;

public class xpath_query {

    /**
     * Token kinds produced by xpath_lexer.next. lex_none marks text that cannot begin any token,
     * such as a lone '!' or ':', an unterminated quote, or '$' without a name. The parser accepts
     * lex_none nowhere, so such input ends in an exception. lex_string covers every name token,
     * including operator words like 'and' and axis or function names.
     */
    private enum lexeme_t {
        lex_none,
        lex_equal,
        lex_not_equal,
        lex_less,
        lex_greater,
        lex_less_or_equal,
        lex_greater_or_equal,
        lex_plus,
        lex_minus,
        lex_multiply,
        lex_union,
        lex_var_ref,
        lex_open_brace,
        lex_close_brace,
        lex_quoted_string,
        lex_number,
        lex_slash,
        lex_double_slash,
        lex_open_square_brace,
        lex_close_square_brace,
        lex_string,
        lex_comma,
        lex_axis_attribute,
        lex_dot,
        lex_double_dot,
        lex_double_colon,
        lex_eof
    }

    /**
     * Kind of each tree node, which every eval_* method switches on. When a function takes more
     * than two arguments, the third and later ones are not stored in the node itself; they are
     * chained through _next starting from the _right operand, as built in
     * parse_primary_expression.
     */
    public enum ast_type_t {
        ast_unknown,
        ast_op_or,                                // left or right
        ast_op_and,                               // left and right
        ast_op_equal,                             // left = right
        ast_op_not_equal,                         // left != right
        ast_op_less,                              // left < right
        ast_op_greater,                           // left > right
        ast_op_less_or_equal,                     // left <= right
        ast_op_greater_or_equal,                  // left >= right
        ast_op_add,                               // left + right
        ast_op_subtract,                          // left - right
        ast_op_multiply,                          // left * right
        ast_op_divide,                            // left / right
        ast_op_mod,                               // left % right
        ast_op_negate,                            // -left
        ast_op_union,                             // left | right
        ast_predicate,                            // apply predicate to set; next points to next predicate
        ast_filter,                               // select * from left where right
        ast_string_constant,                      // string constant
        ast_number_constant,                      // number constant
        ast_variable,                             // variable
        ast_func_last,                            // last()
        ast_func_position,                        // position()
        ast_func_count,                           // count(left)
        ast_func_id,                              // id(left)
        ast_func_local_name_0,                    // local-name()
        ast_func_local_name_1,                    // local-name(left)
        ast_func_namespace_uri_0,                 // namespace-uri()
        ast_func_namespace_uri_1,                 // namespace-uri(left)
        ast_func_name_0,                          // name()
        ast_func_name_1,                          // name(left)
        ast_func_string_0,                        // string() 
        ast_func_string_1,                        // string(left) 
        ast_func_concat,                          // concat(left, right, siblings)
        ast_func_starts_with,                     // starts_with(left, right)
        ast_func_contains,                        // contains(left, right)
        ast_func_substring_before,                // substring-before(left, right) 
        ast_func_substring_after,                 // substring-after(left, right) 
        ast_func_substring_2,                     // substring(left, right)
        ast_func_substring_3,                     // substring(left, right, third)
        ast_func_string_length_0,                 // string-length()
        ast_func_string_length_1,                 // string-length(left)
        ast_func_normalize_space_0,               // normalize-space()
        ast_func_normalize_space_1,               // normalize-space(left)
        ast_func_translate,                       // translate(left, right, third) 
        ast_func_boolean,                         // boolean(left)
        ast_func_not,                             // not(left)
        ast_func_true,                            // true()
        ast_func_false,                           // false()
        ast_func_lang,                            // lang(left)
        ast_func_number_0,                        // number()
        ast_func_number_1,                        // number(left)
        ast_func_sum,                             // sum(left)
        ast_func_floor,                           // floor(left)
        ast_func_ceiling,                         // ceiling(left)
        ast_func_round,                           // round(left)
        ast_step,                                 // process set left with step
        ast_step_root,                            // select root node

        ast_opt_translate_table,                  // translate() table
        ast_opt_compare_attribute                 // compare to attribute
    };

    /**
     * Static result type, fixed for each node at parse time and stored in _rettype. The parser
     * uses it to reject unions, predicates and steps on non-node-set operands. compare_eq,
     * compare_rel and the eval_* fallbacks use it to choose how to convert an operand.
     */
    public enum xpath_value_type {
        xpath_type_none,                            // Unknown type: never converts to other types    
        xpath_type_node_set,                        // Node set (xpath_node_set).    
        xpath_type_number,                          // Number type: FP number.    
        xpath_type_string,                          // String.    
        xpath_type_boolean                          // Boolean.    
    }

    /**
     * Node test kinds that step_push and step_push_attrib apply to each candidate node. For
     * nodetest_name, nodetest_pi and nodetest_all_in_namespace, the text to match is kept in the
     * step node's strValue. nodetest_all_in_namespace stores the prefix with its colon, such as
     * 'p:', and matches element names that begin with it.
     */
    public enum nodetest_t {
        nodetest_none,                              // No node test     */
        nodetest_name,                              // Name: foo    */
        nodetest_type_node,                         // Type: node()    */
        nodetest_type_comment,                      // Type: comment()    */
        nodetest_type_pi,                           // Type: processing-instruction()    */
        nodetest_type_text,                         // Type: text()    */
        nodetest_pi,                                // Type: processing-instruction(foo)    */
        nodetest_all,                               // Test: *    */
        nodetest_all_in_namespace                   // Test: foo:*    */
    }

    /**
     * Axis of a step, set in parse_step from '@', '.', '..', an explicit 'name::' or the implied
     * child axis. step_fill handles every entry except axis_namespace and axis_none, and both of
     * those raise.
     */
    public enum axis_t {
        axis_none,                                  // Invalid    */
        axis_ancestor,                              // Reverse axis    */
        axis_ancestor_or_self,                      // Reverse axis    */
        axis_attribute,                             // Forward axis    */
        axis_child,                                 // Forward axis    */
        axis_descendant,                            // Forward axis    */
        axis_descendant_or_self,                    // Forward axis    */
        axis_following,                             // Forward axis    */
        axis_following_sibling,                     // Forward axis    */
        axis_namespace,                             // Forward axis    */
        axis_parent,                                // Forward axis    */
        axis_preceding,                             // Reverse axis    */
        axis_preceding_sibling,                     // Reverse axis    */
        axis_self                                   // Forward axis    */
    }

    /**
     * Predicate classification passed to each xpath_ast_node; every node constructed in this class
     * receives predicate_default.
     */
    public enum predicate_t {
        predicate_default,
        predicate_posinv,
        predicate_constant,
        predicate_constant_one
    }

    /**
     * Document-order state of a node list; in this class only eval_once reads it.
     */
    private enum type_t {
        type_unsorted,                              // Not ordered    */
        type_sorted,                                // Sorted by document order (ascending)    */
        type_sorted_reverse                         // Sorted by document order (descending)    */
    }

    /**
     * How much of a node set a caller needs: every node, just enough to decide whether one exists,
     * or the first one. Full evaluation is requested everywhere except eval_boolean's node-set
     * fallback, which asks for nodeset_eval_any.
     */
    public enum nodeset_eval_t {
        nodeset_eval_all,
        nodeset_eval_any,
        nodeset_eval_first
    }

    /**
     * Operator descriptor returned by xpath_lexer.parse_binary_op: the tree node type to build,
     * its result type and a binding strength. Precedence rises from or (1), and (2), = and != (3),
     * the relational operators (4), + and - (5), and *, div and mod (6) up to union (7). A higher
     * number binds tighter.
     */
    private class binary_op_t {

        ast_type_t asttype;
        xpath_value_type rettype;
        int precedence;

        /**
         * Marker for 'not a binary operator': asttype ast_unknown ends the operator loops in
         * parse_expression_rec.
         */
        binary_op_t() {
            asttype = ast_type_t.ast_unknown;
            rettype = xpath_value_type.xpath_type_none;
            precedence = 0;
        }

        binary_op_t(ast_type_t asttype_, xpath_value_type rettype_, int precedence_) {
            asttype = asttype_;
            rettype = rettype_;
            precedence = precedence_;
        }

    }

    /**
     * Tokenizer with one token of lookahead. After each next() call, cur_lexeme holds the kind of
     * the token just scanned and cur_lexeme_contents holds its text where it has one. cursor holds
     * the index just past the token. The parser inspects the current token and calls next() to
     * consume it.
     */
    private class xpath_lexer {

        String queryStr;
        int queryStrLen;
        int cursor;
        lexeme_t cur_lexeme;
        /**
         * Set only for numbers, names, quoted strings and variable references. Other tokens leave
         * the previous token's text here, so read this field only right after a token of one of
         * those kinds.
         */
        String cur_lexeme_contents;

        /**
         * Scans the first token right away, so the parser can read cur_lexeme without calling
         * next() first.
         */
        xpath_lexer(String queryStr) {
            this.queryStr = queryStr;
            this.queryStrLen = queryStr.length();
            this.cursor = 0;
            next();
        }

        /**
         * Returns the text not yet scanned, or null once cursor has reached the end of the query.
         */
        String state() {
            if (cursor < queryStrLen) {
                return queryStr.substring(cursor);
            }
            return null;
        }

        /**
         * Scans one token starting at cursor, skipping leading whitespace first. The work happens
         * in wkCursor and is copied back to cursor only at the end. When a branch does not advance
         * wkCursor, as for a lone '!', the next call sees the same character and yields the same
         * token again.
         */
        void next() {

            int wkCursor = cursor;
            while (wkCursor < queryStrLen && Character.isWhitespace(queryStr.charAt(wkCursor))) {
                wkCursor++;
            }
            if (wkCursor >= queryStrLen) {
                cur_lexeme = lexeme_t.lex_eof;
                return;
            }
            switch (queryStr.charAt(wkCursor)) {
                // An embedded NUL is treated as end of input and is not consumed, so every later
                // call also reports lex_eof.
                case '\0':
                    cur_lexeme = lexeme_t.lex_eof;
                    break;
                case '(':
                    ++wkCursor;
                    cur_lexeme = lexeme_t.lex_open_brace;
                    break;

                case ')':
                    ++wkCursor;
                    cur_lexeme = lexeme_t.lex_close_brace;
                    break;

                case '[':
                    ++wkCursor;
                    cur_lexeme = lexeme_t.lex_open_square_brace;
                    break;

                case ']':
                    ++wkCursor;
                    cur_lexeme = lexeme_t.lex_close_square_brace;
                    break;

                case ',':
                    ++wkCursor;
                    cur_lexeme = lexeme_t.lex_comma;
                    break;

                case '*':
                    ++wkCursor;
                    cur_lexeme = lexeme_t.lex_multiply;
                    break;

                case '+':
                    ++wkCursor;
                    cur_lexeme = lexeme_t.lex_plus;
                    break;

                case '-':
                    ++wkCursor;
                    cur_lexeme = lexeme_t.lex_minus;
                    break;

                case '=':
                    ++wkCursor;
                    cur_lexeme = lexeme_t.lex_equal;
                    break;

                // '!' is valid only as part of '!='. On its own it yields lex_none, and the cursor
                // stays on it.
                case '!':
                    if (wkCursor + 1 < queryStrLen && queryStr.charAt(wkCursor + 1) == '=') {
                        wkCursor += 2;
                        cur_lexeme = lexeme_t.lex_not_equal;
                    } else {
                        cur_lexeme = lexeme_t.lex_none;
                    }
                    break;

                // Two-character operators are checked before their one-character prefixes: '<='
                // gives lex_less_or_equal, while '<5' gives lex_less followed by the number 5.
                case '<':
                    if (wkCursor + 1 < queryStrLen && queryStr.charAt(wkCursor + 1) == '=') {
                        wkCursor += 2;
                        cur_lexeme = lexeme_t.lex_less_or_equal;
                    } else {
                        ++wkCursor;
                        cur_lexeme = lexeme_t.lex_less;
                    }
                    break;

                case '>':
                    if (wkCursor + 1 < queryStrLen && queryStr.charAt(wkCursor + 1) == '=') {
                        wkCursor += 2;
                        cur_lexeme = lexeme_t.lex_greater_or_equal;
                    } else {
                        ++wkCursor;
                        cur_lexeme = lexeme_t.lex_greater;
                    }
                    break;

                case '|':
                    ++wkCursor;
                    cur_lexeme = lexeme_t.lex_union;
                    break;

                // A dot followed by a digit starts a number, so '.25' yields lex_number with
                // contents '.25'. '..' is the parent abbreviation, and any other dot is the self
                // abbreviation.
                case '.':
                    if (wkCursor + 1 < queryStrLen && queryStr.charAt(wkCursor + 1) == '.') {
                        wkCursor += 2;
                        cur_lexeme = lexeme_t.lex_double_dot;
                    } else if (wkCursor + 1 < queryStrLen && Character.isDigit(queryStr.charAt(wkCursor + 1))) {
                        int beginPos = wkCursor;
                        ++wkCursor;
                        while (wkCursor < queryStrLen && Character.isDigit(queryStr.charAt(wkCursor))) {
                            ++wkCursor;
                        }
                        cur_lexeme_contents = queryStr.substring(beginPos, wkCursor);
                        cur_lexeme = lexeme_t.lex_number;
                    } else {
                        ++wkCursor;
                        cur_lexeme = lexeme_t.lex_dot;
                    }
                    break;

                // '//' is a single token; parse_location_path and parse_relative_location_path
                // expand it into a descendant-or-self::node() step.
                case '/':
                    if (wkCursor + 1 < queryStrLen && queryStr.charAt(wkCursor + 1) == '/') {
                        wkCursor += 2;
                        cur_lexeme = lexeme_t.lex_double_slash;
                    } else {
                        ++wkCursor;
                        cur_lexeme = lexeme_t.lex_slash;
                    }
                    break;

                // A variable reference needs a name-start character right after '$'. The name,
                // without the '$', goes into cur_lexeme_contents; parse_primary_expression then
                // rejects every variable reference.
                case '$':
                    ++wkCursor;
                    if (wkCursor < queryStrLen && xml_document.elementCharStart(queryStr.charAt(wkCursor))) {
                        int beginPos = wkCursor;
                        while (wkCursor < queryStrLen && xml_document.elementChar(queryStr.charAt(wkCursor))) {
                            ++wkCursor;
                        }
                        cur_lexeme_contents = queryStr.substring(beginPos, wkCursor);
                        cur_lexeme = lexeme_t.lex_var_ref;
                    } else {
                        cur_lexeme = lexeme_t.lex_none;
                    }
                    break;

                // String literals run to the next matching quote with no escape handling, so
                // 'it''s' lexes as two adjacent literals. The contents exclude the quotes, and a
                // missing closing quote yields lex_none.
                case '\'':
                case '\"': {
                    char terminator = queryStr.charAt(wkCursor);
                    ++wkCursor;
                    int beginPos = wkCursor;
                    while (wkCursor < queryStrLen && queryStr.charAt(wkCursor) != terminator) {
                        ++wkCursor;
                    }
                    if (wkCursor == queryStrLen) {
                        cur_lexeme = lexeme_t.lex_none;
                    } else {
                        cur_lexeme_contents = queryStr.substring(beginPos, wkCursor);
                        ++wkCursor;
                        cur_lexeme = lexeme_t.lex_quoted_string;
                    }
                    break;
                }
                // Only '::' has a meaning here; a single ':' outside a name token yields lex_none.
                case ':':
                    if (wkCursor + 1 < queryStrLen && queryStr.charAt(wkCursor + 1) == ':') {
                        wkCursor += 2;
                        cur_lexeme = lexeme_t.lex_double_colon;
                    } else {
                        cur_lexeme = lexeme_t.lex_none;
                    }
                    break;

                // '@' is the abbreviation for the attribute axis; parse_step consumes it.
                case '@':
                    ++wkCursor;
                    cur_lexeme = lexeme_t.lex_axis_attribute;
                    break;

                default:
                    // A number is a run of digits with an optional fraction, e.g. '12', '3.14' or
                    // '12.'. A leading sign is a separate lex_minus token, and exponent letters
                    // are not part of the number token.
                    if (Character.isDigit(queryStr.charAt(wkCursor))) {
                        int beginPos = wkCursor;
                        while (wkCursor < queryStrLen && Character.isDigit(queryStr.charAt(wkCursor))) {
                            ++wkCursor;
                        }
                        if (wkCursor < queryStrLen && queryStr.charAt(wkCursor) == '.') {
                            ++wkCursor;
                            while (wkCursor < queryStrLen && Character.isDigit(queryStr.charAt(wkCursor))) {
                                ++wkCursor;
                            }
                        }
                        cur_lexeme_contents = queryStr.substring(beginPos, wkCursor);
                        cur_lexeme = lexeme_t.lex_number;
                    } else if (xml_document.elementCharStart(queryStr.charAt(wkCursor))) {
                        int beginPos = wkCursor;
                        // '*' is kept inside a name token, which parse_step relies on for its ':*'
                        // check; "::" ends the token so that an axis name stands alone.
                        while (wkCursor < queryStrLen && (xml_document.elementChar(queryStr.charAt(wkCursor)) || queryStr.charAt(wkCursor) == '*') && !queryStr.startsWith("::", wkCursor)) {
                            ++wkCursor;
                        }
                        cur_lexeme_contents = queryStr.substring(beginPos, wkCursor);
                        cur_lexeme = lexeme_t.lex_string;
                    } else {
                        cur_lexeme = lexeme_t.lex_none;
                    }
            }
            // Commits the scan position, so everything from the old cursor up to here, including
            // skipped whitespace, is consumed.
            cursor = wkCursor;
        }

        /**
         * Maps the current token to an operator descriptor without consuming it;
         * parse_expression_rec calls next() only once it decides to apply the operator. The words
         * or, and, div and mod are matched ignoring case, so 'a DIV b' divides, and any other name
         * yields the no-operator marker. '*' always reads as multiplication here; in step
         * position, parse_step reads it as a wildcard before this method is consulted.
         */
        binary_op_t parse_binary_op() {

            switch (cur_lexeme) {
                case lex_equal:
                    return new binary_op_t(ast_type_t.ast_op_equal, xpath_value_type.xpath_type_boolean, 3);

                case lex_not_equal:
                    return new binary_op_t(ast_type_t.ast_op_not_equal, xpath_value_type.xpath_type_boolean, 3);

                case lex_less:
                    return new binary_op_t(ast_type_t.ast_op_less, xpath_value_type.xpath_type_boolean, 4);

                case lex_greater:
                    return new binary_op_t(ast_type_t.ast_op_greater, xpath_value_type.xpath_type_boolean, 4);

                case lex_less_or_equal:
                    return new binary_op_t(ast_type_t.ast_op_less_or_equal, xpath_value_type.xpath_type_boolean, 4);

                case lex_greater_or_equal:
                    return new binary_op_t(ast_type_t.ast_op_greater_or_equal, xpath_value_type.xpath_type_boolean, 4);

                case lex_plus:
                    return new binary_op_t(ast_type_t.ast_op_add, xpath_value_type.xpath_type_number, 5);

                case lex_minus:
                    return new binary_op_t(ast_type_t.ast_op_subtract, xpath_value_type.xpath_type_number, 5);

                case lex_multiply:
                    return new binary_op_t(ast_type_t.ast_op_multiply, xpath_value_type.xpath_type_number, 6);

                case lex_union:
                    return new binary_op_t(ast_type_t.ast_op_union, xpath_value_type.xpath_type_node_set, 7);

                case lex_string:
                    if (cur_lexeme_contents.compareToIgnoreCase("or") == 0) {
                        return new binary_op_t(ast_type_t.ast_op_or, xpath_value_type.xpath_type_boolean, 1);
                    } else if (cur_lexeme_contents.compareToIgnoreCase("and") == 0) {
                        return new binary_op_t(ast_type_t.ast_op_and, xpath_value_type.xpath_type_boolean, 2);
                    } else if (cur_lexeme_contents.compareToIgnoreCase("div") == 0) {
                        return new binary_op_t(ast_type_t.ast_op_divide, xpath_value_type.xpath_type_number, 6);
                    } else if (cur_lexeme_contents.compareToIgnoreCase("mod") == 0) {
                        return new binary_op_t(ast_type_t.ast_op_mod, xpath_value_type.xpath_type_number, 6);
                    } else {
                        return new binary_op_t();
                    }

                default:
                    return new binary_op_t();
            }
        }
    }

    /**
     * Document the query runs against; parse_step reads its namespace settings to rewrite prefixed
     * element names.
     */
    final xml_document xmlDoc;
    final String queryStr;
    /**
     * Created by parse() and shared by all parse_* methods through cur_lexeme and
     * cur_lexeme_contents.
     */
    xpath_lexer lexer;
    /**
     * Tree produced by parse(). evaluate_node_set starts its walk here, so this stays null until
     * parse() succeeds.
     */
    xpath_ast_node root;

    /**
     * Parses one full expression: a first operand, then every binary operator at any precedence,
     * which is what limit 0 allows.
     */
    private xpath_ast_node parse_expression() throws Exception {
        return parse_expression_rec(parse_path_or_unary_expression(), 0);
    }

    /**
     * Precedence climbing. Operators at or above limit are folded into lhs from left to right.
     * When the operator after the right operand binds tighter than the current one, a recursive
     * call first absorbs that operand. Trace for '1 + 2 * 3': lhs is 1, op is '+' (5), rhs is 2;
     * nextop '*' (6) is above 5, so the recursion turns rhs into 2*3, and lhs becomes 1 + (2*3).
     * For '1 - 2 - 3', the second '-' is not higher, so the result is (1 - 2) - 3.
     */
    private xpath_ast_node parse_expression_rec(
            xpath_ast_node lhs,
            int limit
    ) throws Exception {

        binary_op_t op = lexer.parse_binary_op();

        while (op.asttype != ast_type_t.ast_unknown && op.precedence >= limit) {
            // Consumes the operator token only now, because parse_binary_op merely peeked at it.
            lexer.next();

            xpath_ast_node rhs = parse_path_or_unary_expression();

            binary_op_t nextop = lexer.parse_binary_op();

            // The strict 'greater than' keeps operators of equal precedence left-associative.
            while (nextop.asttype != ast_type_t.ast_unknown && nextop.precedence > op.precedence) {
                rhs = parse_expression_rec(rhs, nextop.precedence);
                nextop = lexer.parse_binary_op();
            }
            // Checked only after both operands are built, because their result types are known
            // only then; 'a | 1' is rejected here.
            if (op.asttype == ast_type_t.ast_op_union && (lhs._rettype != xpath_value_type.xpath_type_node_set || rhs._rettype != xpath_value_type.xpath_type_node_set)) {
                throw new Exception("Union operator has to be applied to node sets");
            }
            // The new node's result type comes from the operator table, e.g. boolean for '=' and
            // number for '+'.
            lhs = new xpath_ast_node(op.asttype, op.rettype, axis_t.axis_ancestor, nodetest_t.nodetest_none, predicate_t.predicate_default, lhs, rhs);

            // Peeks again, because the inner loop may already have consumed operators and moved
            // the lexer on.
            op = lexer.parse_binary_op();
        }

        return lhs;
    }
    
    /**
     * Parses a parenthesised expression, a string or number literal, or a function call. A name
     * token reaches this method only when parse_path_or_unary_expression saw '(' after it and the
     * name is not a node type test, so lex_string here is a call.
     */
    private xpath_ast_node parse_primary_expression() throws Exception {

        switch (lexer.cur_lexeme) {
            case lex_var_ref: {
                throw new Exception("Variable refs not supported");
            }

            case lex_open_brace: {
                lexer.next();

                xpath_ast_node n = parse_expression();

                // Parentheses only group: the inner node is returned as it is, with no wrapper, so
                // '(a)' and 'a' build the same tree.
                if (lexer.cur_lexeme != lexeme_t.lex_close_brace) {
                    throw new Exception("Unmatched braces");
                }

                lexer.next();

                return n;
            }

            case lex_quoted_string: {
                // The literal text is kept in strValue, and eval_string returns it unchanged.
                xpath_ast_node n = new xpath_ast_node(ast_type_t.ast_string_constant, xpath_value_type.xpath_type_string, axis_t.axis_ancestor, nodetest_t.nodetest_none, predicate_t.predicate_default, null, null);
                n.setStrValue(lexer.cur_lexeme_contents);

                lexer.next();

                return n;
            }

            case lex_number: {
                // The number stays as text and is converted with Double.valueOf on each evaluation
                // in eval_number.
                xpath_ast_node n = new xpath_ast_node(ast_type_t.ast_number_constant, xpath_value_type.xpath_type_number, axis_t.axis_ancestor, nodetest_t.nodetest_none, predicate_t.predicate_default, null, null);
                n.setStrValue(lexer.cur_lexeme_contents);

                lexer.next();

                return n;
            }

            case lex_string: {
                // The first two arguments go into args, and each later one is linked through _next
                // of the argument before it. concat('a','b','c','d') gives args[0]='a' and
                // args[1]='b', with 'b'._next='c' and 'c'._next='d'. substring, translate and
                // concat read their extra arguments from this chain.
                xpath_ast_node[] args = new xpath_ast_node[2];
                int argc = 0;

                String functionStr = lexer.cur_lexeme_contents;

                lexer.next();

                xpath_ast_node last_arg = null;

                if (lexer.cur_lexeme != lexeme_t.lex_open_brace) {
                    throw new Exception("Unrecognized function call");
                }

                lexer.next();

                // An immediate ')' means zero arguments; otherwise the first argument is parsed
                // before the comma loop.
                if (lexer.cur_lexeme != lexeme_t.lex_close_brace) {
                    args[argc++] = parse_expression();
                }

                while (lexer.cur_lexeme != lexeme_t.lex_close_brace) {
                    if (lexer.cur_lexeme != lexeme_t.lex_comma) {
                        throw new Exception("No comma between function arguments");
                    }

                    lexer.next();

                    xpath_ast_node n = parse_expression();

                    if (argc < 2) {
                        args[argc] = n;
                    } else {
                        // last_arg is set here, because argc of two or more means an earlier pass
                        // of the loop already assigned it.
                        last_arg._next = n;
                    }

                    argc++;
                    last_arg = n;
                }

                // Consumes ')' before the call node is built, so the lexer is past the whole call
                // when this returns.
                lexer.next();

                return parse_function(functionStr, argc, args);
            }

            default:
                throw new Exception("Unrecognizable primary expression");
        }
    }

    /**
     * Parses a primary expression followed by any number of '[...]' predicates. Each predicate
     * wraps the tree so far as ast_filter, with the tree as left and the predicate as right.
     * '(a|b)[2][1]' therefore nests two filter nodes, and the inner one is applied first. A
     * predicate on a string, number or boolean is rejected.
     */
    private xpath_ast_node parse_filter_expression() throws Exception {

        xpath_ast_node n = parse_primary_expression();

        while (lexer.cur_lexeme == lexeme_t.lex_open_square_brace) {
            lexer.next();

            xpath_ast_node expr = parse_expression();

            if (n._rettype != xpath_value_type.xpath_type_node_set) {
                throw new Exception("Predicate has to be applied to node set");
            }
            n = new xpath_ast_node(ast_type_t.ast_filter, xpath_value_type.xpath_type_node_set, axis_t.axis_ancestor, nodetest_t.nodetest_none, predicate_t.predicate_default, n, expr);

            if (lexer.cur_lexeme != lexeme_t.lex_close_square_brace) {
                throw new Exception("Unmatched square brace");
            }

            lexer.next();
        }

        return n;
    }

    /**
     * Parses steps separated by '/' or '//'. Each new step takes the previous one as its input in
     * _left, so 'a//b' becomes step b over step descendant-or-self::node() over step a. At the
     * bottom, a null input means the context node.
     */
    private xpath_ast_node parse_relative_location_path(xpath_ast_node nodeset) throws Exception {
        xpath_ast_node n = parse_step(nodeset);

        while (lexer.cur_lexeme == lexeme_t.lex_slash || lexer.cur_lexeme == lexeme_t.lex_double_slash) {
            lexeme_t lex1 = lexer.cur_lexeme;

            lexer.next();

            // '//' is shorthand for '/descendant-or-self::node()/', so an extra step is inserted
            // before the next one.
            if (lex1 == lexeme_t.lex_double_slash) {
                n = new xpath_ast_node(ast_type_t.ast_step, xpath_value_type.xpath_type_node_set, axis_t.axis_descendant_or_self, nodetest_t.nodetest_type_node, predicate_t.predicate_default, n, null);
            }

            n = parse_step(n);
        }
        return n;
    }

    /**
     * Parses absolute and relative location paths. Both absolute forms start from an ast_step_root
     * node, which eval_node_set resolves to the context node it was given.
     */
    private xpath_ast_node parse_location_path() throws Exception {

        if (lexer.cur_lexeme == lexeme_t.lex_slash) {

            lexer.next();

            xpath_ast_node n = new xpath_ast_node(ast_type_t.ast_step_root, xpath_value_type.xpath_type_node_set, axis_t.axis_ancestor, nodetest_t.nodetest_none, predicate_t.predicate_default, null, null);

            // After '/', a step follows only if the next token can begin one. Otherwise the bare
            // '/' selects just the root step.
            lexeme_t lex1 = lexer.cur_lexeme;

            if (lex1 == lexeme_t.lex_string || lex1 == lexeme_t.lex_axis_attribute
                    || lex1 == lexeme_t.lex_dot || lex1 == lexeme_t.lex_double_dot
                    || lex1 == lexeme_t.lex_multiply) {
                return parse_relative_location_path(n);
            } else {
                return n;
            }

        } else if (lexer.cur_lexeme == lexeme_t.lex_double_slash) {

            lexer.next();

            xpath_ast_node n = new xpath_ast_node(ast_type_t.ast_step_root, xpath_value_type.xpath_type_node_set, axis_t.axis_ancestor, nodetest_t.nodetest_none, predicate_t.predicate_default, null, null);

            // '//x' becomes the root, then descendant-or-self::node(), then the relative path.
            n = new xpath_ast_node(ast_type_t.ast_step, xpath_value_type.xpath_type_node_set, axis_t.axis_descendant_or_self, nodetest_t.nodetest_type_node, predicate_t.predicate_default, n, null);

            return parse_relative_location_path(n);
        } else { // Relative path
            // A null input makes the first step start from the context node, as step_do handles
            // it.
            return parse_relative_location_path(null);
        }
    }

    /**
     * Chooses between a filter expression (a literal, a parenthesised expression or a call) and a
     * location path, and also handles unary minus. Because the lexer holds only one token, for a
     * name token it peeks at the raw query text. A name not followed by '(' is a name step.
     * 'node(', 'text(', 'comment(' and 'processing-instruction(' are node type tests, and any
     * other 'name(' is a function call.
     */
    private xpath_ast_node parse_path_or_unary_expression() throws Exception {
        lexeme_t curLexeme = lexer.cur_lexeme;
        if (curLexeme == lexeme_t.lex_var_ref
                || curLexeme == lexeme_t.lex_open_brace
                || curLexeme == lexeme_t.lex_quoted_string
                || curLexeme == lexeme_t.lex_number
                || curLexeme == lexeme_t.lex_string) {

            if (curLexeme == lexeme_t.lex_string) {
                // This is either a function call, or not - if not, we shall proceed with location path
                while (lexer.cursor < lexer.queryStrLen && Character.isWhitespace(queryStr.charAt(lexer.cursor))) {
                    lexer.cursor++;
                }

                if (lexer.cursor >= lexer.queryStrLen || queryStr.charAt(lexer.cursor) != '(') {
                    return parse_location_path();
                }

                if (parse_node_test_type(lexer.cur_lexeme_contents) != nodetest_t.nodetest_none) {
                    return parse_location_path();
                }
            }

            xpath_ast_node n = parse_filter_expression();

            // A filter expression may continue as a path, e.g. '(a|b)/c' or 'id(x)//y'. After '/',
            // the node-set check happens in parse_step.
            if (lexer.cur_lexeme == lexeme_t.lex_slash || lexer.cur_lexeme == lexeme_t.lex_double_slash) {
                lexeme_t lex1 = lexer.cur_lexeme;

                lexer.next();

                if (lex1 == lexeme_t.lex_double_slash) {
                    if (n._rettype != xpath_value_type.xpath_type_node_set) {
                        throw new Exception("Step has to be applied to node set");
                    }

                    n = new xpath_ast_node(ast_type_t.ast_step, xpath_value_type.xpath_type_node_set, axis_t.axis_descendant_or_self, nodetest_t.nodetest_type_node, predicate_t.predicate_default, n, null);
                }

                return parse_relative_location_path(n);
            } else {
                return n;
            }
        } else if (lexer.cur_lexeme == lexeme_t.lex_minus) {
            lexer.next();

            return new xpath_ast_node(
                    ast_type_t.ast_op_negate,
                    xpath_value_type.xpath_type_number,
                    axis_t.axis_ancestor,
                    nodetest_t.nodetest_none,
                    predicate_t.predicate_default,
                    parse_expression_rec(
                            parse_path_or_unary_expression(),
                            7
                    ),
                    null
            );
        } else {
            // Anything else, such as '/', '//', '@', '.', '..' or '*', starts a location path.
            return parse_location_path();
        }
    }

    /**
     * Returns the node type test named by a step name, matched exactly and case-sensitively, or
     * nodetest_none if there is none. The switch on the first character only picks which single
     * comparison to make. Names reach here from lexer name tokens, which always contain at least
     * one character.
     */
    nodetest_t parse_node_test_type(String name) {
        switch (name.charAt(0)) {
            case 'c': {
                if (name.compareTo("comment") == 0) {
                    return nodetest_t.nodetest_type_comment;
                }
                break;
            }

            case 'n': {
                if (name.compareTo("node") == 0) {
                    return nodetest_t.nodetest_type_node;
                }
                break;
            }

            case 'p': {
                if (name.compareTo("processing-instruction") == 0) {
                    return nodetest_t.nodetest_type_pi;
                }
                break;
            }

            case 't': {
                if (name.compareTo("text") == 0) {
                    return nodetest_t.nodetest_type_text;
                }
                break;
            }
            default:
                break;
        }

        return nodetest_t.nodetest_none;
    }

    /**
     * Maps an axis name written before '::' to its axis, case-sensitively; for example,
     * 'following-sibling' maps to axis_following_sibling. Any unknown name gives axis_none, which
     * parse_step turns into an exception.
     */
    axis_t parse_axis_name(
            String name
    ) {
        switch (name.charAt(0)) {
            case 'a': // 3 axes start with "a"
                if (name.compareTo("ancestor") == 0) {
                    return axis_t.axis_ancestor;
                } else if (name.compareTo("ancestor-or-self") == 0) {
                    return axis_t.axis_ancestor_or_self;
                } else if (name.compareTo("attribute") == 0) {
                    return axis_t.axis_attribute;
                }
                break;

            case 'c': // 1 axis starts with "c"
                if (name.compareTo("child") == 0) {
                    return axis_t.axis_child;
                }
                break;

            case 'd': // 2 axes start with "d"
                if (name.compareTo("descendant") == 0) {
                    return axis_t.axis_descendant;
                } else if (name.compareTo("descendant-or-self") == 0) {
                    return axis_t.axis_descendant_or_self;
                }
                break;

            case 'f': // 2 axes start with "f"
                if (name.compareTo("following") == 0) {
                    return axis_t.axis_following;
                } else if (name.compareTo("following-sibling") == 0) {
                    return axis_t.axis_following_sibling;
                }
                break;

            case 'n': // 1 axis starts with "n"    
                if (name.compareTo("namespace") == 0) {
                    return axis_t.axis_namespace;
                }
                break;

            case 'p': // 3 axes start with "p"    
                if (name.compareTo("parent") == 0) {
                    return axis_t.axis_parent;
                } else if (name.compareTo("preceding") == 0) {
                    return axis_t.axis_preceding;
                } else if (name.compareTo("preceding-sibling") == 0) {
                    return axis_t.axis_preceding_sibling;
                }
                break;

            case 's': // 1 axis starts with "s"    
                if (name.compareTo("self") == 0) {
                    return axis_t.axis_self;
                }
                break;

            default:
                break;
        }

        return axis_t.axis_none;
    }

    /**
     * Builds a name(), local-name() or namespace-uri() node. Zero arguments select type0 and one
     * argument selects type1, in which case that argument must be a node set. The result type is
     * string, and args[0] becomes _left either way, which is null when no argument was given.
     */
    private xpath_ast_node parse_function_helper(
            ast_type_t type0,
            ast_type_t type1,
            int argc,
            xpath_ast_node[] args
    ) throws Exception {
        if (argc == 1 && args[0]._rettype != xpath_value_type.xpath_type_node_set) {
            throw new Exception("Function has to be applied to node set");
        }

        return new xpath_ast_node(argc == 0 ? type0 : type1, xpath_value_type.xpath_type_string, axis_t.axis_ancestor, nodetest_t.nodetest_none, predicate_t.predicate_default, args[0], null);
    }

    /**
     * Picks a function node from its name and argument count, switching first on the initial
     * character. A known name with an unlisted count, such as 'count(a, b)', reaches the final
     * exception just as an unknown name does. count and sum also check that their argument is a
     * node set.
     */
    private xpath_ast_node parse_function(
            String name,
            int argc,
            xpath_ast_node[] args
    ) throws Exception {
        switch (name.charAt(0)) {
            case 'b':
                if (name.compareTo("boolean") == 0 && argc == 1) {
                    return new xpath_ast_node(ast_type_t.ast_func_boolean, xpath_value_type.xpath_type_boolean, axis_t.axis_ancestor, nodetest_t.nodetest_none, predicate_t.predicate_default, args[0], null);
                }
                break;

            case 'c':
                if (name.compareTo("count") == 0 && argc == 1) {
                    if (args[0]._rettype != xpath_value_type.xpath_type_node_set) {
                        throw new Exception("Function has to be applied to node set");
                    }

                    return new xpath_ast_node(ast_type_t.ast_func_count, xpath_value_type.xpath_type_number, axis_t.axis_ancestor, nodetest_t.nodetest_none, predicate_t.predicate_default, args[0], null);
                } else if (name.compareTo("contains") == 0 && argc == 2) {
                    return new xpath_ast_node(ast_type_t.ast_func_contains, xpath_value_type.xpath_type_boolean, axis_t.axis_ancestor, nodetest_t.nodetest_none, predicate_t.predicate_default, args[0], args[1]);
                } else if (name.compareTo("concat") == 0 && argc >= 2) {
                    return new xpath_ast_node(ast_type_t.ast_func_concat, xpath_value_type.xpath_type_string, axis_t.axis_ancestor, nodetest_t.nodetest_none, predicate_t.predicate_default, args[0], args[1]);
                } else if (name.compareTo("ceiling") == 0 && argc == 1) {
                    return new xpath_ast_node(ast_type_t.ast_func_ceiling, xpath_value_type.xpath_type_number, axis_t.axis_ancestor, nodetest_t.nodetest_none, predicate_t.predicate_default, args[0], null);
                }
                break;

            case 'f':
                if (name.compareTo("false") == 0 && argc == 0) {
                    return new xpath_ast_node(ast_type_t.ast_func_false, xpath_value_type.xpath_type_boolean, axis_t.axis_ancestor, nodetest_t.nodetest_none, predicate_t.predicate_default, null, null);
                } else if (name.compareTo("floor") == 0 && argc == 1) {
                    return new xpath_ast_node(ast_type_t.ast_func_floor, xpath_value_type.xpath_type_number, axis_t.axis_ancestor, nodetest_t.nodetest_none, predicate_t.predicate_default, args[0], null);
                }
                break;

            case 'i':
                if (name.compareTo("id") == 0 && argc == 1) {
                    return new xpath_ast_node(ast_type_t.ast_func_id, xpath_value_type.xpath_type_node_set, axis_t.axis_ancestor, nodetest_t.nodetest_none, predicate_t.predicate_default, args[0], null);
                }
                break;

            case 'l':
                if (name.compareTo("last") == 0 && argc == 0) {
                    return new xpath_ast_node(ast_type_t.ast_func_last, xpath_value_type.xpath_type_number, axis_t.axis_ancestor, nodetest_t.nodetest_none, predicate_t.predicate_default, null, null);
                } else if (name.compareTo("lang") == 0 && argc == 1) {
                    return new xpath_ast_node(ast_type_t.ast_func_lang, xpath_value_type.xpath_type_boolean, axis_t.axis_ancestor, nodetest_t.nodetest_none, predicate_t.predicate_default, args[0], null);
                } else if (name.compareTo("local-name") == 0 && argc <= 1) {
                    return parse_function_helper(ast_type_t.ast_func_local_name_0, ast_type_t.ast_func_local_name_1, argc, args);
                }
                break;

            case 'n':
                if (name.compareTo("name") == 0 && argc <= 1) {
                    return parse_function_helper(ast_type_t.ast_func_name_0, ast_type_t.ast_func_name_1, argc, args);
                } else if (name.compareTo("namespace-uri") == 0 && argc <= 1) {
                    return parse_function_helper(ast_type_t.ast_func_namespace_uri_0, ast_type_t.ast_func_namespace_uri_1, argc, args);
                } else if (name.compareTo("normalize-space") == 0 && argc <= 1) {
                    return new xpath_ast_node(argc == 0 ? ast_type_t.ast_func_normalize_space_0 : ast_type_t.ast_func_normalize_space_1,
                            xpath_value_type.xpath_type_string, axis_t.axis_ancestor, nodetest_t.nodetest_none, predicate_t.predicate_default,
                            args[0], args[1]);
                } else if (name.compareTo("not") == 0 && argc == 1) {
                    return new xpath_ast_node(ast_type_t.ast_func_not, xpath_value_type.xpath_type_boolean, axis_t.axis_ancestor, nodetest_t.nodetest_none, predicate_t.predicate_default, args[0], null);
                } else if (name.compareTo("number") == 0 && argc <= 1) {
                    return new xpath_ast_node(argc == 0 ? ast_type_t.ast_func_number_0 : ast_type_t.ast_func_number_1, xpath_value_type.xpath_type_number, axis_t.axis_ancestor, nodetest_t.nodetest_none, predicate_t.predicate_default, args[0], null);
                }
                break;

            case 'p':
                if (name.compareTo("position") == 0 && argc == 0) {
                    return new xpath_ast_node(ast_type_t.ast_func_position, xpath_value_type.xpath_type_number, axis_t.axis_ancestor, nodetest_t.nodetest_none, predicate_t.predicate_default, null, null);
                }
                break;

            case 'r':
                if (name.compareTo("round") == 0 && argc == 1) {
                    return new xpath_ast_node(ast_type_t.ast_func_round, xpath_value_type.xpath_type_number, axis_t.axis_ancestor, nodetest_t.nodetest_none, predicate_t.predicate_default, args[0], null);
                }
                break;

            case 's':
                if (name.compareTo("string") == 0 && argc <= 1) {
                    return new xpath_ast_node(argc == 0 ? ast_type_t.ast_func_string_0 : ast_type_t.ast_func_string_1,
                            xpath_value_type.xpath_type_string, axis_t.axis_ancestor, nodetest_t.nodetest_none, predicate_t.predicate_default,
                            args[0], null);
                } else if (name.compareTo("string-length") == 0 && argc <= 1) {
                    return new xpath_ast_node(argc == 0 ? ast_type_t.ast_func_string_length_0 : ast_type_t.ast_func_string_length_1,
                            xpath_value_type.xpath_type_number, axis_t.axis_ancestor, nodetest_t.nodetest_none, predicate_t.predicate_default,
                            args[0], null);
                } else if (name.compareTo("starts-with") == 0 && argc == 2) {
                    return new xpath_ast_node(ast_type_t.ast_func_starts_with, xpath_value_type.xpath_type_boolean, axis_t.axis_ancestor, nodetest_t.nodetest_none, predicate_t.predicate_default, args[0], args[1]);
                } else if (name.compareTo("substring-before") == 0 && argc == 2) {
                    return new xpath_ast_node(ast_type_t.ast_func_substring_before, xpath_value_type.xpath_type_string, axis_t.axis_ancestor, nodetest_t.nodetest_none, predicate_t.predicate_default, args[0], args[1]);
                } else if (name.compareTo("substring-after") == 0 && argc == 2) {
                    return new xpath_ast_node(ast_type_t.ast_func_substring_after, xpath_value_type.xpath_type_string, axis_t.axis_ancestor, nodetest_t.nodetest_none, predicate_t.predicate_default, args[0], args[1]);
                } else if (name.compareTo("substring") == 0 && (argc == 2 || argc == 3)) {
                    return new xpath_ast_node(argc == 2 ? ast_type_t.ast_func_substring_2 : ast_type_t.ast_func_substring_3,
                            xpath_value_type.xpath_type_string, axis_t.axis_ancestor, nodetest_t.nodetest_none, predicate_t.predicate_default,
                            args[0], args[1]);
                } else if (name.compareTo("sum") == 0 && argc == 1) {
                    if (args[0]._rettype != xpath_value_type.xpath_type_node_set) {
                        throw new Exception("Function has to be applied to node set");
                    }

                    return new xpath_ast_node(ast_type_t.ast_func_sum, xpath_value_type.xpath_type_number, axis_t.axis_ancestor, nodetest_t.nodetest_none, predicate_t.predicate_default, args[0], null);
                }
                break;

            case 't':
                // translate keeps only the first two arguments in the node; the replacement string
                // is args[1]._next.
                if (name.compareTo("translate") == 0 && argc == 3) {
                    return new xpath_ast_node(ast_type_t.ast_func_translate, xpath_value_type.xpath_type_string, axis_t.axis_ancestor, nodetest_t.nodetest_none, predicate_t.predicate_default, args[0], args[1]);
                } else if (name.compareTo("true") == 0 && argc == 0) {
                    return new xpath_ast_node(ast_type_t.ast_func_true, xpath_value_type.xpath_type_boolean, axis_t.axis_ancestor, nodetest_t.nodetest_none, predicate_t.predicate_default, null, null);
                }
                break;

            default:
                break;
        }

        throw new Exception("Unrecognized function or wrong parameter count");
    }

    /**
     * Parses one location step on top of nodeset, where null means the context node. A step is an
     * optional '@' or 'axis::', a node test, then zero or more predicates. '.' and '..' return
     * right away as self::node() and parent::node() steps. The step's name or namespace prefix
     * goes into strValue, and its predicates are chained from _right through _next.
     */
    private xpath_ast_node parse_step(xpath_ast_node nodeset) throws Exception {
        if (nodeset != null && nodeset._rettype != xpath_value_type.xpath_type_node_set) {
            throw new Exception("Step has to be applied to node set");
        }

        boolean axis_specified = false;
        axis_t axis = axis_t.axis_child; // implied child axis    
        if (lexer.cur_lexeme == lexeme_t.lex_axis_attribute) {
            axis = axis_t.axis_attribute;
            axis_specified = true;

            lexer.next();
        } else if (lexer.cur_lexeme == lexeme_t.lex_dot) {
            lexer.next();

            return new xpath_ast_node(ast_type_t.ast_step, xpath_value_type.xpath_type_node_set, axis_t.axis_self, nodetest_t.nodetest_type_node, predicate_t.predicate_default, nodeset, null);
        } else if (lexer.cur_lexeme == lexeme_t.lex_double_dot) {
            lexer.next();

            return new xpath_ast_node(ast_type_t.ast_step, xpath_value_type.xpath_type_node_set, axis_t.axis_parent, nodetest_t.nodetest_type_node, predicate_t.predicate_default, nodeset, null);
        }

        nodetest_t nt_type = nodetest_t.nodetest_none;
        String nt_name = "";

        if (lexer.cur_lexeme == lexeme_t.lex_string) {
            // node name test    
            nt_name = lexer.cur_lexeme_contents;
            lexer.next();

            // 'ancestor::div' arrives as the name 'ancestor', because the lexer ends names at
            // '::'. If an '@' came before it, the step would have two axes, and that is rejected.
            if (lexer.cur_lexeme == lexeme_t.lex_double_colon) {
                if (axis_specified) {
                    throw new Exception("Two axis specifiers in one step");
                }

                axis = parse_axis_name(nt_name);

                if (axis == axis_t.axis_none) {
                    axis_specified = false;
                    throw new Exception("Unknown axis");
                }
                lexer.next();

                // After 'axis::', '*' is a wildcard; otherwise the following name is the real node
                // test, as in 'child::para'.
                if (lexer.cur_lexeme == lexeme_t.lex_multiply) {
                    nt_type = nodetest_t.nodetest_all;
                    nt_name = "";
                    lexer.next();
                } else if (lexer.cur_lexeme == lexeme_t.lex_string) {
                    nt_name = lexer.cur_lexeme_contents;
                    lexer.next();
                } else {
                    throw new Exception("Unrecognized node test");
                }
            }

            // Without a wildcard, a '(' makes the name a node type test. That is either 'text()'
            // or 'node()' with empty parentheses, or processing-instruction('target') with a
            // literal. Otherwise the name is a plain name test.
            if (nt_type == nodetest_t.nodetest_none) {
                if (lexer.cur_lexeme == lexeme_t.lex_open_brace) {
                    lexer.next();

                    if (lexer.cur_lexeme == lexeme_t.lex_close_brace) {
                        lexer.next();

                        nt_type = parse_node_test_type(nt_name);

                        if (nt_type == nodetest_t.nodetest_none) {
                            throw new Exception("Unrecognized node type");
                        }

                        nt_name = "";
                    } else if (nt_name.compareToIgnoreCase("processing-instruction") == 0) {
                        if (lexer.cur_lexeme != lexeme_t.lex_quoted_string) {
                            throw new Exception("Only literals are allowed as arguments to processing-instruction()");
                        }
                        nt_type = nodetest_t.nodetest_pi;
                        nt_name = lexer.cur_lexeme_contents;

                        lexer.next();

                        if (lexer.cur_lexeme != lexeme_t.lex_close_brace) {
                            throw new Exception("Unmatched brace near processing-instruction()");
                        }
                        lexer.next();

                    } else {
                        throw new Exception("Unmatched brace near node type test");
                    }
                } else {
                    // The lexer keeps a name ending in ':*' as one token, and it marks a prefix
                    // wildcard. Dropping the '*' turns 'p:*' into 'p:', and step_push then accepts
                    // elements whose names start with 'p:'.
                    if (nt_name.endsWith(":*")) {
                        nt_name = nt_name.substring(0, nt_name.length() - 1);
                        nt_type = nodetest_t.nodetest_all_in_namespace;
                    } else {
                        nt_type = nodetest_t.nodetest_name;
                    }
                }
            }
        } else if (lexer.cur_lexeme == lexeme_t.lex_multiply) {
            nt_type = nodetest_t.nodetest_all;

            lexer.next();
        } else {
            throw new Exception("Unrecognized node test");
        }

        xpath_ast_node n = new xpath_ast_node(ast_type_t.ast_step, xpath_value_type.xpath_type_node_set, axis, nt_type, predicate_t.predicate_default, nodeset, null);

        // With namespace support on, a prefixed name test has its prefix replaced by
        // xmlDoc.getXPathNormPrefix(prefix) when that call returns a non-empty value. For 'x:item'
        // and a result N, the stored name is N followed by ':item'. A name with no colon, or one
        // that starts with a colon, is stored unchanged.
        if(nt_type == nodetest_t.nodetest_name) {
            if(xmlDoc.supportNameSpace) {
                int idxOfCol = nt_name.indexOf(':');
                if(idxOfCol <= 0) {
                    n.setStrValue(nt_name);
                } else {
                    String normPrefix = xmlDoc.getXPathNormPrefix(nt_name.substring(0, idxOfCol));
                    if(normPrefix == null || normPrefix.isEmpty()) {
                        n.setStrValue(nt_name);
                    } else {
                        n.setStrValue(normPrefix + nt_name.substring(idxOfCol));
                    }
                }
            } else {
                n.setStrValue(nt_name);
            }
        } else {
            n.setStrValue(nt_name);
        }

        // Tail of the predicate chain: the first predicate goes into n._right, and each later one
        // into the previous predicate's _next.
        xpath_ast_node last = null;

        // predicates are attached to the step node    
        while (lexer.cur_lexeme == lexeme_t.lex_open_square_brace) {
            lexer.next();

            xpath_ast_node expr = parse_expression();

            // Each predicate gets its own ast_predicate node with the expression in _right, which
            // is where apply_predicate reads it.
            xpath_ast_node pred = new xpath_ast_node(
                    ast_type_t.ast_predicate,
                    xpath_value_type.xpath_type_node_set,
                    axis_t.axis_ancestor,
                    nodetest_t.nodetest_none,
                    predicate_t.predicate_default,
                    null,
                    expr
            );

            if (lexer.cur_lexeme != lexeme_t.lex_close_square_brace) {
                throw new Exception("Unmatched square brace");
            }

            lexer.next();

            if (last != null) {
                last._next = pred;
            } else {
                n._right = pred;
            }

            last = pred;
        }

        return n;
    }
    
    /**
     * Walks up from node through parent links and reports whether parent is reached. A node counts
     * as its own ancestor, and a null argument gives false.
     */
    private boolean node_is_ancestor(
            xml_node parent,
            xml_node node
    ) {
		if(parent == null || node == null) {
			return false;
		}

        xml_node tmpNode = node;
		while (tmpNode != null)	{
			if (tmpNode == parent) {
				return true;
			}

			tmpNode = tmpNode.parent;
		}

		return false;
    }
    
    /**
     * Appends xmlNode to ns when it passes the step's node test. Name tests and
     * processing-instruction target tests compare exactly and case-sensitively against strValue,
     * and they never match an empty name. text() accepts both pcdata and cdata nodes, and node()
     * accepts every node. nodetest_none has no case and raises.
     */
    private void step_push(
            List<xml_node> ns,
            xml_node xmlNode,
            xpath_ast_node astNode
    ) throws Exception {
        switch (astNode._nodetest) {
            case nodetest_name: {
                if (xmlNode.node_type == xml_document.xml_node_type.node_element && xmlNode.name.length() > 0 && xmlNode.name.compareTo(astNode.strValue) == 0) {
                    ns.add(xmlNode);
                }
                break;
            }

            case nodetest_type_node: {
                ns.add(xmlNode);
                break;
            }

            case nodetest_type_comment: {
                if (xmlNode.node_type == xml_document.xml_node_type.node_comment) {
                    ns.add(xmlNode);
                }
                break;
            }

            case nodetest_type_text: {
                if (xmlNode.node_type == xml_document.xml_node_type.node_pcdata
                        || xmlNode.node_type == xml_document.xml_node_type.node_cdata) {
                    ns.add(xmlNode);
                }
                break;
            }

            case nodetest_type_pi: {
                if (xmlNode.node_type == xml_document.xml_node_type.node_pi) {
                    ns.add(xmlNode);
                }
                break;
            }

            case nodetest_pi: {
                if (xmlNode.node_type == xml_document.xml_node_type.node_pi && xmlNode.name.length() > 0 && xmlNode.name.compareTo(astNode.strValue) == 0) {
                    ns.add(xmlNode);
                }
                break;
            }

            case nodetest_all: {
                if (xmlNode.node_type == xml_document.xml_node_type.node_element) {
                    ns.add(xmlNode);
                }
                break;
            }

            case nodetest_all_in_namespace: {
                if (xmlNode.node_type == xml_document.xml_node_type.node_element && xmlNode.name.length() > 0 && xmlNode.name.startsWith(astNode.strValue)) {
                    ns.add(xmlNode);
                }
                break;
            }

            default:
                throw new Exception("Unknown axis");
        }
    }

    /**
     * Attribute-axis counterpart of step_push. A name test adds the attribute with that key if the
     * element has one, and '*' adds all of its attributes in list order. Any other node test adds
     * nothing.
     */
    private void step_push_attrib(
            List<xml_node> ns,
            xml_node xmlNode,
            xpath_ast_node astNode
    ) {
        switch (astNode._nodetest) {
            case nodetest_name: {                
                
                String attrib = astNode.strValue;
                if (xmlNode.checkIfAttributeWithGivenNameExistInAttributeList(attrib)) {
                    ns.add(xmlNode.getAttributeByKey(attrib).get());
                }
                break;
            }

            case nodetest_all: {
                if (!xmlNode.attribs.isEmpty()) {
                    ns.addAll(xmlNode.attribs);
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Appends to ns the nodes reached from n along axis that pass the step's node test, in the
     * order each axis walks. Forward axes run in document order, and ancestor and preceding start
     * from the nearest node. step_do, the caller, passes once as false, so every candidate is
     * visited.
     */
    void step_fill(
            List<xml_node> ns,
            xml_node n,
            xpath_ast_node astNode,
            boolean once,
            axis_t axis
    )  throws Exception {
        switch (axis) {
            case axis_attribute: {
                step_push_attrib(ns, n, astNode);

                if (once) {
                    return;
                }
                break;
            }

            case axis_child: {
                for (xml_node c = n.first_child; c != null; c = c.next_sibling) {
                    step_push(ns, c, astNode);

                    if (once) {
                        return;
                    }
                }
                break;
            }

            // Iterative pre-order walk of n's subtree. It descends to a first child when there is
            // one, otherwise climbs until a next sibling exists, and stops when it climbs back to
            // n. For n with children A (which holds B) and C, the order is A, B, C.
            case axis_descendant:
            case axis_descendant_or_self: {
                if (axis == axis_t.axis_descendant_or_self) {
                    step_push(ns, n, astNode);
                    
                    if (once) {
                        return;
                    }
                }

                xml_node cur = n.first_child;

                while(cur != null) {
                    step_push(ns, cur, astNode);
                    if (once) {
                        return;
                    }

                    if (cur.first_child != null) {
                        cur = cur.first_child;
                    } else {
                        while (cur.next_sibling == null) {
                            cur = cur.parent;

                            if (cur == n) {
                                return;
                            }
                        }

                        cur = cur.next_sibling;
                    }
                }
                break;
            }

            // Following siblings are visited nearest first, through next_sibling.
            case axis_following_sibling:
                for (xml_node c = n.next_sibling; c != null; c = c.next_sibling) {
                    step_push(ns, c, astNode);

                    if (once) {
                        return;
                    }
                }
                break;

            case axis_preceding_sibling:
                for (xml_node c = n.prev_sibling_c; c.next_sibling != null; c = c.prev_sibling_c) {
                    step_push(ns, c, astNode);

                    if (once) {
                        return;
                    }
                }
                break;

            // Walks the nodes before n in reverse document order. It first climbs from n to the
            // nearest node that has an earlier sibling, then steps backward through
            // prev_sibling_c, going down through first_child.prev_sibling_c before it pushes a
            // node without children. When climbing back up, a parent is pushed only if it is not
            // an ancestor of n, because ancestors are not part of this axis.
            case axis_preceding: {
                xml_node cur = n;

                // Go up until there are preceding siblings
                while (cur.prev_sibling_c.next_sibling == null) {
                    cur = cur.parent;

                    // Climbing past the top without finding an earlier sibling means nothing
                    // precedes n.
                    if (cur == null) {
                        return;
                    }
                }

                cur = cur.prev_sibling_c;

                // The cycle is: push, down right, up left, ...
                while (cur != null) {
                    if (cur.first_child != null) {
                        cur = cur.first_child.prev_sibling_c;
                    } else {
                        step_push(ns, cur, astNode);
                        if (once) {
                            return;
                        }

                        while (cur.prev_sibling_c.next_sibling == null) {
                            cur = cur.parent;

                            if (cur == null) {
                                return;
                            }

                            if (!node_is_ancestor(cur, n)) {
                                step_push(ns, cur, astNode);
                                if (once) {
                                    return;
                                }
                            }
                        }

                        cur = cur.prev_sibling_c;
                    }
                }
                break;
            }

            // Document-order walk of everything after n that is not one of its descendants. It
            // climbs to the nearest node with a next sibling, then runs the same pre-order walk as
            // the descendant axis, except that climbing stops only at the top of the tree.
            case axis_following: {
                xml_node cur = n;

                // Go up until there are following siblings                
                while (cur.next_sibling == null) {
                    cur = cur.parent;

                    // No later sibling anywhere up the chain, so nothing follows n.
                    if (cur == null) {
                        return;
                    }
                }

                cur = cur.next_sibling;

                while (cur != null) {
                    step_push(ns, cur, astNode);

                    if (once) {
                        return;
                    }

                    if (cur.first_child != null) {
                        cur = cur.first_child;                                                
                    } else {
                        while (cur.next_sibling == null) {
                            cur = cur.parent;

                            if (cur == null) {
                                return;
                            }
                        }

                        cur = cur.next_sibling;
                    }
                }
                break;
            }

            // Ancestors are pushed from the parent up to the top, preceded by n itself for
            // ancestor-or-self.
            case axis_ancestor:
            case axis_ancestor_or_self: {
                if (axis == axis_t.axis_ancestor_or_self) {
                    step_push(ns, n, astNode);

                    if (once) {
                        return;
                    }
                }

                for (xml_node cur = n.parent; cur != null; cur = cur.parent) {
                    step_push(ns, cur, astNode);

                    if (once) {
                        return;
                    }
                }
                break;
            }

            // self and parent each contribute at most one node, still subject to the node test.
            case axis_self: {
                step_push(ns, n, astNode);
                break;
            }

            case axis_parent: {
                if (n.parent != null) {
                    step_push(ns, n.parent, astNode);
                }
                break;
            }

            default:
                throw new Exception("Unimplemented axis");
        }
    }

    /**
     * Returns whether a single match is enough. For a sorted list, anything short of 'all'
     * suffices; for other orders, only 'any' does. For example, (type_sorted, nodeset_eval_first)
     * gives true, and (type_unsorted, nodeset_eval_first) gives false.
     */
    private boolean eval_once(
            type_t typet,
            nodeset_eval_t eval
    ) {
		return typet == type_t.type_sorted ? (eval != nodeset_eval_t.nodeset_eval_all) : eval == nodeset_eval_t.nodeset_eval_any;
    }
    
    /**
     * Evaluates one step. With an input in _left, it first evaluates that input fully, then runs
     * the axis from each input node in turn. Predicates are applied only to the nodes just
     * appended, so positions restart for every input node. For 'a/b[1]' with two a elements that
     * each hold two b children, the first pass yields [b1, b2] and keeps b1; the second appends b3
     * and b4 and keeps b3, giving [b1, b3]. Without an input, the axis runs from the context node.
     */
    private List<xml_node> step_do(
            xml_node xmlNode,
            xpath_ast_node astNode,
            nodeset_eval_t eval,
            axis_t axis
    ) throws Exception {

        boolean once = false;

        List<xml_node> ns = new ArrayList<>();

        if (astNode._left != null) {
            List<xml_node> lhs = eval_node_set(xmlNode, astNode._left, nodeset_eval_t.nodeset_eval_all);
            int lhs_size = lhs.size();

            for (int idx = 0; idx < lhs_size; ++idx) {
                // Start index of this input node's slice within ns.
                int size = ns.size();
                step_fill(ns, lhs.get(idx), astNode, once, axis);

                if (astNode._right != null) {
                    apply_predicates(ns, size, astNode, eval);
                }
            }
        } else {

            step_fill(ns, xmlNode, astNode, once, axis);

            if (astNode._right != null) {
                apply_predicates(ns, 0, astNode, eval);
            }
        }
        return ns;
    }

    /**
     * Runs the step's predicates from _right along the _next chain in written order, each one
     * pruning the slice of ns from index first onward. Each predicate sees only the survivors of
     * the one before, so 'b[2][1]' keeps the second b and then the first node of that one-node
     * set.
     */
    private void apply_predicates(
            List<xml_node> ns,
            int first,
            xpath_ast_node astNode,
            nodeset_eval_t eval    
    ) throws Exception {

        int size = ns.size();
        // Nothing was appended for this input node, so there is nothing to filter.
        if (size == first) {
            return;
        }

        boolean last_once = false;

        for (xpath_ast_node pred = astNode._right; pred != null; pred = pred._next) {
            apply_predicate(ns, first, pred, (pred._next != null) && last_once);
        }
    }

    /**
     * Applies one predicate to ns from index first onward; astNode is the ast_predicate or
     * ast_filter wrapper, with the expression in _right. A number-typed expression is positional
     * and keeps the node whose 1-based position equals its value, so '[2]' keeps the second node.
     * Any other expression is evaluated as a boolean for each node.
     */
    private void apply_predicate(
            List<xml_node> ns,
            int first,
            xpath_ast_node astNode,
            boolean once
    ) throws Exception {

        int size = ns.size();

        if (size == first) {
            return;
        }

        if (astNode._type != ast_type_t.ast_filter && astNode._type != ast_type_t.ast_predicate) {
            throw new Exception("Bad predicate in xpath query");
        }
        if (astNode._right != null && astNode._right._rettype == xpath_value_type.xpath_type_number) {
            apply_predicate_number(ns, first, astNode._right, once);
        } else {
            apply_predicate_boolean(ns, first, astNode._right, once);
        }
    }    
    
    /**
     * Keeps each node in the slice for which the expression is true. i is the node's position in
     * the slice before filtering and size is the slice's original length; these are what
     * position() and last() return. Removing a node leaves idx in place while i still advances.
     * For [x, y, z] and 'position() != 2', x stays, y is removed, and z keeps position 3 and
     * stays.
     */
    private void apply_predicate_boolean(
            List<xml_node> ns,            
            int first,
            xpath_ast_node astNode, 
            boolean once
    ) throws Exception {

        if (ns.size() < first) {
            throw new Exception("apply predicate boolean out of bounds");            
        }

        if (astNode._rettype == xpath_value_type.xpath_type_number) {
            throw new Exception("apply predicate boolean bad type");
        }

        int i = 1;
        int size = ns.size() - first;

        int idx = first;
        while (idx < ns.size()) {            
            if (eval_boolean(ns.get(idx), astNode, i, size)) {
                // predicate is true
                ++idx;

                // With once set, the first match ends filtering, and every later node is dropped.
                if (once) {
                   for(int idx1 = idx; idx1 < ns.size();) {
                            ns.remove(idx1);
                   }
                    return;
                }
            } else {
                ns.remove(idx);
            }
            ++i;
        }
    }

    /**
     * Positional counterpart of apply_predicate_boolean. A node is kept when the expression,
     * evaluated with that node's position and the original slice size, equals the position.
     * '[last()]' over three nodes evaluates to 3 at every position, so only the third survives. A
     * non-integral value such as 1.5 matches no position.
     */
    private void apply_predicate_number(
            List<xml_node> ns,            
            int first,
            xpath_ast_node astNode, 
            boolean once
    ) throws Exception {
        if (ns.size() < first) {
            throw new Exception("apply predicate number out of bounds");
        }

        if (astNode._rettype != xpath_value_type.xpath_type_number) {
            throw new Exception("apply predicate number bad type");
        }

        int i = 1;
        int size = ns.size() - first;

        int idx = first;

        while (idx < ns.size()) {

            if (eval_number(ns.get(idx), astNode, i, size) == i) {
                // predicate is true
                ++idx;

                if (once) {
                    for(int idx1 = idx; idx1 < ns.size();) {
                        ns.remove(idx1);
                    }
                    return;
                }
            } else {
                ns.remove(idx);
            }
            ++i;
        }
    }    
    /**
     * Evaluates an expression as a boolean for the context node nodeset, with pos and size feeding
     * position() and last(). Comparisons go to compare_eq and compare_rel, and 'or' and 'and' stop
     * early through Java's short-circuit operators. Any other node-set expression is true when it
     * selects a node. A string or number expression that has no case here raises.
     */
    private boolean eval_boolean(
            xml_node nodeset,
            xpath_ast_node astNode,
            int pos,
            int size
    ) throws Exception {

        switch (astNode._type) {

            case ast_op_or: {
                return eval_boolean(nodeset, astNode._left, pos, size) ||
                        eval_boolean(nodeset, astNode._right, pos, size);
            }
            case ast_op_and: {
                return eval_boolean(nodeset, astNode._left, pos, size) &&
                        eval_boolean(nodeset, astNode._right, pos, size);
            }
            case ast_op_equal: {
                return compare_eq(nodeset, astNode._left, astNode._right, true, pos, size);
            }
            case ast_op_not_equal: {
                return compare_eq(nodeset, astNode._left, astNode._right, false, pos, size);
            }
            case ast_op_less: {
                return compare_rel(nodeset, astNode._left, astNode._right, false, pos, size);
            }
            // 'a > b' is evaluated as 'b < a' by swapping the operands, and '>=' is evaluated
            // likewise as '<='.
            case ast_op_greater: {
                return compare_rel(nodeset, astNode._right, astNode._left, false, pos, size);
            }
            case ast_op_less_or_equal: {
                return compare_rel(nodeset, astNode._left, astNode._right, true, pos, size);
            }
            case ast_op_greater_or_equal: {
                return compare_rel(nodeset, astNode._right, astNode._left, true, pos, size);
            }

            // starts-with and contains work on string values, and an empty second string matches
            // any first string.
            case ast_func_starts_with: {
                String lr = eval_string(nodeset, astNode._left, pos, size);
                String rr = eval_string(nodeset, astNode._right, pos, size);
                return lr.startsWith(rr);
            }

            case ast_func_contains: {
                String lr = eval_string(nodeset, astNode._left, pos, size);
                String rr = eval_string(nodeset, astNode._right, pos, size);
                return (lr.indexOf(rr) >= 0);
            }

            case ast_func_boolean: {
                return eval_boolean(nodeset, astNode._left, pos, size);
            }

            case ast_func_not: {
                return !(eval_boolean(nodeset, astNode._left, pos, size));
            }

            case ast_func_true: {
                return true;
            }

            case ast_func_false: {
                return false;
            }

            // lang() is true only when the context node's attribute list holds an entry equal, by
            // xml_attribute.equals, to a new attribute named 'xml:lang' with the requested value.
            // A node without attributes gives false.
            case ast_func_lang: {
                if (nodeset.attribs.isEmpty()) {
                    return false;
                }

                String lang = eval_string(nodeset, astNode._left, pos, size);

                xml_attribute xmlAttribute = new xml_attribute("xml:lang", lang);

                return nodeset.attribs.contains(xmlAttribute);
            }

            default:
                switch (astNode._rettype) {
                    case xpath_type_node_set: {
                        List<xml_node> ns = eval_node_set(nodeset, astNode, nodeset_eval_t.nodeset_eval_any);
                        return ns.size() > 0;
                    }
                    default:
                        throw new Exception("Wrong expression for return type boolean");
                }
        }
    }

    /**
     * Evaluates an expression as a double for the context node. Arithmetic follows Java's double
     * rules: division by zero gives an infinity or NaN, and mod keeps the dividend's sign, so '-5
     * mod 3' is -2. Values of other types are converted at the end. Strings and node sets go
     * through their string value and Double.valueOf, giving 0 when that fails, and booleans become
     * 1 or 0.
     */
    private double eval_number(
            xml_node nodeset,
            xpath_ast_node astNode,
            int pos,
            int size
    ) throws Exception {

        switch (astNode._type) {

            case ast_op_add: {
                return eval_number(nodeset, astNode._left, pos, size) +
                        eval_number(nodeset, astNode._right, pos, size);
            }

            case ast_op_subtract: {
                return eval_number(nodeset, astNode._left, pos, size) -
                        eval_number(nodeset, astNode._right, pos, size);
            }

            case ast_op_multiply: {
                return eval_number(nodeset, astNode._left, pos, size) *
                        eval_number(nodeset, astNode._right, pos, size);
            }

            case ast_op_divide: {
                return eval_number(nodeset, astNode._left, pos, size) /
                        eval_number(nodeset, astNode._right, pos, size);
            }

            case ast_op_mod: {
                return eval_number(nodeset, astNode._left, pos, size) %
                        eval_number(nodeset, astNode._right, pos, size);
            }

            case ast_op_negate: {
                return -eval_number(nodeset, astNode._left, pos, size);
            }

            // A number constant is kept as lexeme text and parsed on each use; Double.valueOf
            // accepts the forms the lexer produces, such as '.5' or '12.'.
            case ast_number_constant: {
                try {
                    return Double.valueOf(astNode.strValue);
                } catch (NumberFormatException nex) {
                    return 0;
                }
            }

            // last() and position() return the size and pos supplied by the predicate being
            // applied.
            case ast_func_last: {
                return size;
            }

            case ast_func_position: {
                return pos;
            }

            case ast_func_count: {
                List<xml_node> ns = eval_node_set(nodeset, astNode._left, nodeset_eval_t.nodeset_eval_all);

                return ns.size();
            }

            // Without an argument, string-length() measures the context node's value directly.
            case ast_func_string_length_0: {
                return nodeset.value.length();
            }

            case ast_func_string_length_1: {
                return eval_string(nodeset, astNode._left, pos, size).length();
            }

            // sum() adds the values that Double.valueOf accepts and skips the rest, so the values
            // '2', 'x' and '3.5' sum to 5.5. With no parsable value, the result is 0.
            case ast_func_sum: {
                List<xml_node> ns = eval_node_set(nodeset, astNode._left, nodeset_eval_t.nodeset_eval_all);

                double r = 0;
                boolean foundOne = false;

                for (int idx = 0; idx < ns.size(); ++idx) {
                    double r1;
                    try {
                        r1 = Double.valueOf(ns.get(idx).value);
                        foundOne = true;
                        r += r1;
                    } catch (NumberFormatException nex) {
                        
                        // Skip this node
                    }                   
                }
                return foundOne ? r : 0;
            }

            case ast_func_floor: {
                double r = eval_number(nodeset, astNode._left, pos, size);
                return Math.floor(r);
            }

            case ast_func_ceiling: {
                double r = eval_number(nodeset, astNode._left, pos, size);
                return Math.ceil(r);
            }

            // Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2; its long result
            // widens back to double.
            case ast_func_round: {
                double r = eval_number(nodeset, astNode._left, pos, size);
                return Math.round(r);                
            }
            default:
                switch (astNode._rettype) {
                    case xpath_type_string: {
                        String str = eval_string(nodeset, astNode, pos, size);
                        try {
                            return Double.valueOf(str);
                        } catch (NumberFormatException nex) {
                            return 0;
                        }
                    }

                    case xpath_type_boolean: {
                        return eval_boolean(nodeset, astNode, pos, size) ? 1 : 0;
                    }

                    // A node set converts through eval_string, meaning the value of its first
                    // node, or the context node's attribute for an attribute step. That text is
                    // then parsed as a number.
                    case xpath_type_node_set: {
                        String str = eval_string(nodeset, astNode, pos, size);
                        try {
                            return Double.valueOf(str);
                        } catch (NumberFormatException nex) {
                            return 0;
                        }
                    }

                    default:
                        throw new Exception("Wrong expression for return type number");
                }
        }
    }

    /**
     * Joins the string values of the first argument in _left and of every argument on the chain
     * starting at _right; concat('a', 'b', 'c') gives 'abc'.
     */
    private String eval_string_concat(
            xml_node nodeset,
            xpath_ast_node astNode,
            int pos,
            int size
    ) throws Exception {

        if (astNode._left == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder(eval_string(nodeset, astNode._left, pos, size));

        for (xpath_ast_node nc = astNode._right; nc != null; nc = nc._next) {
            sb.append(eval_string(nodeset, nc, pos, size));
        }

        return sb.toString();
    }

    /**
     * Strips leading and trailing whitespace and shortens every inner whitespace run to one
     * character, the run's first. For '  a  b ', the leading spaces go first, then the second
     * space of the inner run is deleted, and the trailing space is removed as the last character,
     * leaving 'a b'.
     */
    private String normalize_space(String buffer) {
        StringBuilder sb = new StringBuilder(buffer);

        // First, we need to remove all whitespace at the beginning.
        for (;;) {
            if (sb.length() == 0) {
                return "";
            }
            if (!Character.isWhitespace(sb.charAt(0))) {
                break;
            }
            sb.deleteCharAt(0);
        }

        // Second, we need to remove excess of whitespace in the string.
        
        int idx = 0;
        while (idx < sb.length()) {
            // The end-of-string test comes first, so the next branch can read idx + 1 without
            // running past the end.
            if (Character.isWhitespace(sb.charAt(idx)) && idx == sb.length() - 1) {
                sb.deleteCharAt(idx);
            } else if (Character.isWhitespace(sb.charAt(idx)) && Character.isWhitespace(sb.charAt(idx + 1))) {
                sb.deleteCharAt(idx + 1);
            } else {
                ++idx;
            }
        }
        return sb.toString();
    }
    
    /**
     * Replaces each character that occurs in fromStr with the character at the same index in
     * toStr. If toStr has no character at that index, the character is deleted; characters not in
     * fromStr stay as they are. Because of indexOf, the first occurrence in fromStr wins.
     * translate('abcd', 'abc', 'X') maps a to X and deletes b and c, giving 'Xd'.
     */
    private String translate(String buffer, String fromStr, String toStr) {

        StringBuilder sb = new StringBuilder(buffer);
        int toStrLen = toStr.length();
        int fromIdx;
        
        int idx = 0;
        while (idx < sb.length()) {
            fromIdx = fromStr.indexOf(sb.charAt(idx));
            if (fromIdx < 0) {
                ++idx;                
            } else if(fromIdx >= toStrLen) {
                // After a deletion, the next character has moved to idx, so idx stays where it is.
                sb.deleteCharAt(idx);
            } else {
                sb.setCharAt(idx, toStr.charAt(fromIdx));
                ++idx;
            }
        }

        return sb.toString();
    }

    /**
     * Evaluates an expression as a string for the context node. Literals, concat, the substring
     * forms, normalize-space and translate are handled here. Everything else converts from its
     * result type: numbers are formatted by Double.toString, so 2 becomes '2.0', and booleans
     * become 'true' or 'false'.
     */
    private String eval_string(
            xml_node nodeset,
            xpath_ast_node astNode,
            int pos,
            int size
    ) throws Exception {
        switch (astNode._type) {

            case ast_string_constant: {
                return astNode.strValue;
            }

            case ast_func_concat: {
                return eval_string_concat(nodeset, astNode, pos, size);
            }

            // Returns the text before the first occurrence of p, so 'ab-cd' and '-' give 'ab'. If
            // there is no occurrence, or the occurrence is at the very start, the result is an
            // empty string.
            case ast_func_substring_before: {
                String s = eval_string(nodeset, astNode._left, pos, size);
                String p = eval_string(nodeset, astNode._right, pos, size);
                int idx = s.indexOf(p);
                return idx > 0 ? s.substring(0, idx) : "";
            }

            // Returns the text after the first occurrence of p, so 'ab-cd' and '-' give 'cd'. An
            // empty p matches at index 0 and returns all of s.
            case ast_func_substring_after: {
                String s = eval_string(nodeset, astNode._left, pos, size);
                String p = eval_string(nodeset, astNode._right, pos, size);
                int idx = s.indexOf(p);
                return idx >= 0 ? s.substring(idx + p.length()) : "";
            }

            // XPath positions start at 1. The start is rounded; a start at or below 1 means the
            // whole string, and a start past the end gives ''. substring('12345', 2) gives '2345'.
            // The start arrives as a string and is reparsed, so a non-numeric value yields ''.
            case ast_func_substring_2: {
                String s = eval_string(nodeset, astNode._left, pos, size);
                int s_length = s.length();

                try {
                    int first = (int) Math.round(Double.valueOf(eval_string(nodeset, astNode._right, pos, size)).doubleValue());

                    if (first >= s_length + 1) {
                        return "";
                    }

                    return s.substring(Math.max(first, 1) - 1);
                } catch (NumberFormatException nex) {
                    return "";
                }
            }

            // Three-argument form: the length comes from astNode._right._next, and the last
            // included position is first + sublen - 1. substring('12345', 0, 2) gives a last
            // position of 1, and so '1'. A length below 1, or a last position below 1, gives ''. A
            // range that runs past the end is cut off at the end.
            case ast_func_substring_3: {
                String s = eval_string(nodeset, astNode._left, pos, size);
                int s_length = s.length();

                try {
                    int first = (int) Math.round(Double.valueOf(eval_string(nodeset, astNode._right, pos, size)).doubleValue());

                    if (first >= s_length + 1) {
                        return "";
                    }

                    if (astNode._right._next == null) {
                        return "";
                    }

                    int sublen = (int) Math.round(Double.valueOf(eval_string(nodeset, astNode._right._next, pos, size)).doubleValue());

                    if (sublen < 1) {
                        return "";
                    }
                    int last = first + sublen - 1;

                    if (last >= s_length + 1) // substring("12345", 2, 3) returns "234", not "2345"        
                    {
                        return s.substring(Math.max(first, 1) - 1);
                    } else {
                        return last < 1 ? "" : s.substring(Math.max(first, 1) - 1, last);
                    }
                } catch (NumberFormatException nex) {
                    return "";
                }
            }

            // With no argument, the context node's own value is normalized.
            case ast_func_normalize_space_0: {
                return normalize_space(nodeset.value);
            }

            case ast_func_normalize_space_1: {
                return normalize_space(eval_string(nodeset, astNode._left, pos, size));
            }

            // The third argument, the replacement characters, is on astNode._right._next, as
            // parse_primary_expression chained it.
            case ast_func_translate: {
                String s = eval_string(nodeset, astNode._left, pos, size);
                String fromStr = eval_string(nodeset, astNode._right, pos, size);
                if (astNode._right._next == null) {
                    return "";
                } 
                String toStr = eval_string(nodeset, astNode._right._next, pos, size);

                return translate(s, fromStr, toStr);
            }

            default:
                switch (astNode._rettype) {
                    case xpath_type_node_set: {
                        // An attribute step is not walked as a path here; getAttrVal reads the
                        // attribute with that name from the context node's own list.
                        if (astNode._axis == axis_t.axis_attribute) {
                            return getAttrVal(nodeset.attribs, astNode.strValue);
                        }
                        // Otherwise, the string value of a node set is its first node's value, or
                        // '' when the set is empty.
                        List<xml_node> ns = eval_node_set(nodeset, astNode, nodeset_eval_t.nodeset_eval_all);

                        return ns.size() == 0 ? "" : ns.get(0).value;
                    }

                    case xpath_type_boolean: {
                        return eval_boolean(nodeset, astNode, pos, size) ? "true" : "false";
                    }

                    case xpath_type_number: {
                        return Double.toString(eval_number(nodeset, astNode, pos, size));
                    }

                    default:
                        throw new Exception("Wrong expression for return type string");
                }
        }
    }

    /**
     * Returns the value of the first attribute whose name matches attrName ignoring case, or ''
     * when none matches, so a missing attribute and an empty one read the same.
     */
    private String getAttrVal(
            List<xml_attribute> attribs,
            String attrName
    ) {
        for (xml_attribute attribute : attribs) {
            if (attribute.getName().equalsIgnoreCase(attrName)) {                
                return attribute.getValue();   
            }
        }
        return "";
    }

    /**
     * Implements '=' (bEquals true) and '!=' (false). Without node sets, the operands are compared
     * as booleans if either is boolean, otherwise as numbers if either is a number, otherwise as
     * strings. With node sets, the test is existential: it is true when some value in the set
     * satisfies it, so the values {1, 2} compared '!= 1' give true, because 2 differs. For
     * attribute steps, the values compared come from the context node's own attributes.
     */
    private boolean compare_eq(
            xml_node nodeset,
            xpath_ast_node lhs,
            xpath_ast_node rhs,
            boolean bEquals,
            int pos,
            int size
    ) throws Exception {

        xpath_value_type lt = lhs._rettype;
        xpath_value_type rt = rhs._rettype;

        if (lt != xpath_value_type.xpath_type_node_set && rt != xpath_value_type.xpath_type_node_set) {
            if (lt == xpath_value_type.xpath_type_boolean || rt == xpath_value_type.xpath_type_boolean) {
                return bEquals ? eval_boolean(nodeset, lhs, pos, size) == eval_boolean(nodeset, rhs, pos, size)
                        : eval_boolean(nodeset, lhs, pos, size) != eval_boolean(nodeset, rhs, pos, size);
            } else if (lt == xpath_value_type.xpath_type_number || rt == xpath_value_type.xpath_type_number) {
                return bEquals ? eval_number(nodeset, lhs, pos, size) == eval_number(nodeset, rhs, pos, size)
                        : eval_number(nodeset, lhs, pos, size) != eval_number(nodeset, rhs, pos, size);
            } else if (lt == xpath_value_type.xpath_type_string || rt == xpath_value_type.xpath_type_string) {
                String ls = eval_string(nodeset, lhs, pos, size);
                String rs = eval_string(nodeset, rhs, pos, size);
                return bEquals ? ls.compareTo(rs) == 0 : ls.compareTo(rs) != 0;
            }
        } else if (lt == xpath_value_type.xpath_type_node_set && rt == xpath_value_type.xpath_type_node_set) {
            // Two attribute steps, as in '@a = @b', compare the context node's two attribute
            // values as strings, and a missing attribute reads as ''.
            if (lhs._axis == axis_t.axis_attribute && rhs._axis == axis_t.axis_attribute) {
                String lattr = getAttrVal(nodeset.attribs, lhs.strValue);
                String rattr = getAttrVal(nodeset.attribs, rhs.strValue);
                
                int comp = lattr.compareTo(rattr);                
                return bEquals ? comp == 0 : comp != 0;
            }
            // General case: each pair of a left value and a right value is compared as strings
            // until one pair satisfies the test. An empty set on either side gives false.
            List<xml_node> ls = eval_node_set(nodeset, lhs, nodeset_eval_t.nodeset_eval_all);
            List<xml_node> rs = eval_node_set(nodeset, rhs, nodeset_eval_t.nodeset_eval_all);

            for (int lidx = 0; lidx < ls.size(); ++lidx) {
                xml_node lsNode = ls.get(lidx);                
                for (int idx = 0; idx < rs.size(); ++idx) {
                    xml_node rsNode = rs.get(idx);                    
                    int comp = lsNode.value.compareTo(rsNode.value);
                    if ((bEquals && comp == 0) || (!bEquals && comp != 0)) {
                        return true;
                    }
                }
            }
            return false;
        } else if (lt != xpath_value_type.xpath_type_node_set && rt == xpath_value_type.xpath_type_node_set) {
            // Boolean against a node set: the set converts, through eval_boolean, to whether it is
            // non-empty.
            if (lt == xpath_value_type.xpath_type_boolean) {
                return bEquals ? eval_boolean(nodeset, lhs, pos, size) == eval_boolean(nodeset, rhs, pos, size)
                        : eval_boolean(nodeset, lhs, pos, size) != eval_boolean(nodeset, rhs, pos, size);
            } else if (lt == xpath_value_type.xpath_type_number) {
                double ls = eval_number(nodeset, lhs, pos, size);
                
                // For an attribute step, the value tested is the context node's attribute, parsed
                // as a number. An empty selection or a non-numeric value gives false.
                if(rhs._axis == axis_t.axis_attribute) {
                    List<xml_node> rs = eval_node_set(nodeset, rhs, nodeset_eval_t.nodeset_eval_all);
                    for (int ridx = 0; ridx < rs.size(); ++ridx) {
                        xml_node rsNode = rs.get(ridx);                       

                        String attrVal = getAttrVal(nodeset.attribs, rhs.strValue);

                        try {
                            double rsVal = Double.valueOf(attrVal);
                            if ((bEquals && ls == rsVal) || (!bEquals && ls != rsVal)) {
                                    return true;
                            }
                        } catch (NumberFormatException nex) {
                            // Continue
                        }
                    }
                    return false;
                } else {
                    // Each node value that parses as a number is compared with ls; values that do
                    // not parse are skipped.
                    List<xml_node> rs = eval_node_set(nodeset, rhs, nodeset_eval_t.nodeset_eval_all);

                    for (int idx = 0; idx < rs.size(); ++idx) {
                        xml_node rsNode = rs.get(idx);                        
                        try {
                            double rsVal = Double.valueOf(rsNode.value);                        
                            if ((bEquals && ls == rsVal) || (!bEquals && ls != rsVal)) {
                                return true;                            
                            }
                        } catch (NumberFormatException nex) {
                            // Continue
                        }                        
                    }
                    return false;
                }
            } else if (lt == xpath_value_type.xpath_type_string) {
                String ls = eval_string(nodeset, lhs, pos, size);                
                
                // String against an attribute step: the test is whether the context node's
                // attribute list contains an attribute equal, by xml_attribute.equals, to one with
                // the step's name and the value ls. With '!=', a non-match counts as success. The
                // result is false when the step selects nothing.
                if(rhs._axis == axis_t.axis_attribute) {
                    xml_attribute xmlAttribute = new xml_attribute(rhs.strValue, ls);
                    
                    List<xml_node> rs = eval_node_set(nodeset, rhs, nodeset_eval_t.nodeset_eval_all);
                    for (int ridx = 0; ridx < rs.size(); ++ridx) {
                        xml_node rsNode = rs.get(ridx);
                        
                        boolean foundAttrib = nodeset.attribs.contains(xmlAttribute);
                        if ((bEquals && foundAttrib) || (!bEquals && !foundAttrib)) {
                            return true;
                        }
                    }
                    return false;                    
                } else {
                    List<xml_node> rs = eval_node_set(nodeset, rhs, nodeset_eval_t.nodeset_eval_all);

                    for (int idx = 0; idx < rs.size(); ++idx) {
                        xml_node rsNode = rs.get(idx);
                        int comp = ls.compareTo(rsNode.value);
                        if ((bEquals && comp == 0) || (!bEquals && comp != 0)) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        } else if (lt == xpath_value_type.xpath_type_node_set && rt != xpath_value_type.xpath_type_node_set) {
            
            // Mirror of the branch above, with the node set on the left and the single value on
            // the right. Both comparisons are symmetric, so the same cases give the same results.
            if (rt == xpath_value_type.xpath_type_boolean) {
                return bEquals ? eval_boolean(nodeset, lhs, pos, size) == eval_boolean(nodeset, rhs, pos, size)
                        : eval_boolean(nodeset, lhs, pos, size) != eval_boolean(nodeset, rhs, pos, size);
            } else if (rt == xpath_value_type.xpath_type_number) {
                double rs = eval_number(nodeset, rhs, pos, size);
                
                if(lhs._axis == axis_t.axis_attribute) {
                    List<xml_node> ls = eval_node_set(nodeset, lhs, nodeset_eval_t.nodeset_eval_all);
                    for (int lidx = 0; lidx < ls.size(); ++lidx) {
                        xml_node lsNode = ls.get(lidx);
                        
                        String attrVal = getAttrVal(nodeset.attribs, lhs.strValue);
                        try {
                            double lsVal = Double.valueOf(attrVal);
                            if ((bEquals && rs == lsVal) || (!bEquals && rs != lsVal)) {
                                return true;
                            }
                        } catch (NumberFormatException ex) {
                            // Continue
                        }                        
                    }
                    return false;
                } else {
                    List<xml_node> ls = eval_node_set(nodeset, lhs, nodeset_eval_t.nodeset_eval_all);

                    for (int idx = 0; idx < ls.size(); ++idx) {
                        xml_node lsNode = ls.get(idx);                        
                        try {
                            double lsVal = Double.valueOf(lsNode.value);                        
                            if ((bEquals && rs == lsVal) || (!bEquals && rs != lsVal)) {
                                return true;                            
                            }                        
                        } catch (NumberFormatException ex) {
                            // Continue
                        }
                    }
                    return false;
                }
            } else if (rt == xpath_value_type.xpath_type_string) {
                String rs = eval_string(nodeset, rhs, pos, size);                
                
                if(lhs._axis == axis_t.axis_attribute) {
                    xml_attribute xmlAttribute = new xml_attribute(lhs.strValue, rs);
                    
                    List<xml_node> ls = eval_node_set(nodeset, lhs, nodeset_eval_t.nodeset_eval_all);
                    for (int lidx = 0; lidx < ls.size(); ++lidx) {
                        boolean foundAttrib = nodeset.attribs.contains(xmlAttribute);
                        if ((bEquals && foundAttrib) || (!bEquals && !foundAttrib)) {
                            return true;
                        }
                    }
                    return false;                    
                } else {
                    List<xml_node> ls = eval_node_set(nodeset, lhs, nodeset_eval_t.nodeset_eval_all);

                    for (int idx = 0; idx < ls.size(); ++idx) {
                        xml_node lsNode = ls.get(idx);
                        int comp = rs.compareTo(lsNode.value);
                        if ((bEquals && comp == 0) || (!bEquals && comp != 0)) {
                            return true;
                        }
                    } 
                    return false;                   
                }
            }
        }
        // Reached only when an operand that is not a node set has none of the boolean, number or
        // string types.
        throw new Exception("compare_eq Wrong types");
    }

    /**
     * Implements '<', or '<=' when bEquals is set; eval_boolean swaps the operands for '>' and
     * '>='. The comparison is always numeric. Node-set operands are existential as in compare_eq:
     * 'a < 3' is true if any a value parses to something below 3. Values that do not parse are
     * skipped, so the values 'x' and '1' give true.
     */
    private boolean compare_rel(
            xml_node nodeset,
            xpath_ast_node lhs,
            xpath_ast_node rhs,
            boolean bEquals,
            int pos,
            int size
    ) throws Exception {

        xpath_value_type lt = lhs._rettype;
        xpath_value_type rt = rhs._rettype;

        if (lt != xpath_value_type.xpath_type_node_set && rt != xpath_value_type.xpath_type_node_set) {
            return bEquals ? eval_number(nodeset, lhs, pos, size) <= eval_number(nodeset, rhs, pos, size)
                    : eval_number(nodeset, lhs, pos, size) < eval_number(nodeset, rhs, pos, size);
        } else if (lt == xpath_value_type.xpath_type_node_set && rt == xpath_value_type.xpath_type_node_set) {
            
            // Two attribute steps compare the context node's attribute values as numbers; if
            // either fails to parse, the result is false.
            if(lhs._axis == axis_t.axis_attribute && rhs._axis == axis_t.axis_attribute) {
                String lattr = getAttrVal(nodeset.attribs, lhs.strValue);
                String rattr = getAttrVal(nodeset.attribs, rhs.strValue);
                
                try {
                    double lsVal = Double.valueOf(lattr);
                    double rsVal = Double.valueOf(rattr);
                    
                    if ((bEquals && lsVal <= rsVal) || (!bEquals && lsVal < rsVal)) {
                        return true;
                    }
                } catch (NumberFormatException nex) {
                    // Continue
                }     
                
                return false;                
            }
            
            // Every pair of parsable values is tried, and a left value that does not parse skips
            // its whole row.
            List<xml_node> ls = eval_node_set(nodeset, lhs, nodeset_eval_t.nodeset_eval_all);
            List<xml_node> rs = eval_node_set(nodeset, rhs, nodeset_eval_t.nodeset_eval_all);

            for (int lidx = 0; lidx < ls.size(); ++lidx) {
                xml_node lsNode = ls.get(lidx);
                try {
                    double lsVal = Double.valueOf(lsNode.value);

                    for (int idx = 0; idx < rs.size(); ++idx) {
                        xml_node rsNode = rs.get(idx);

                        try {
                            double rsVal = Double.valueOf(rsNode.value);

                            if ((bEquals && lsVal <= rsVal) || (!bEquals && lsVal < rsVal)) {
                                return true;
                            }
                        } catch (NumberFormatException nex) {
                            //Continue
                        }
                    }
                } catch (NumberFormatException nex) {
                    //Continue
                }
            }
            return false;
            
        } else if (lt != xpath_value_type.xpath_type_node_set && rt == xpath_value_type.xpath_type_node_set) {
            double ls = eval_number(nodeset, lhs, pos, size);

            // As in compare_eq, an attribute step's value is the context node's attribute, tested
            // once for each node the step selects.
            if(rhs._axis == axis_t.axis_attribute) {
                List<xml_node> rs = eval_node_set(nodeset, rhs, nodeset_eval_t.nodeset_eval_all);

                for (int ridx = 0; ridx < rs.size(); ++ridx) {
                    xml_node rsNode = rs.get(ridx);
                    String attrVal = getAttrVal(nodeset.attribs, rhs.strValue);
                
                    try {
                        double rsVal = Double.valueOf(attrVal);
                        if ((bEquals && ls <= rsVal) || (!bEquals && ls < rsVal)) {
                            return true;
                        }
                    } catch(NumberFormatException nex ) {
                        //Continue
                    }
                }    
                return false;
            } else {
                List<xml_node> rs = eval_node_set(nodeset, rhs, nodeset_eval_t.nodeset_eval_all);

                for (int idx = 0; idx < rs.size(); ++idx) {
                    xml_node rsNode = rs.get(idx);                    
                    try {
                        double rsVal = Double.valueOf(rsNode.value);
                        if ((bEquals && ls <= rsVal) || (!bEquals && ls < rsVal)) {
                            return true;
                        }
                    } catch (NumberFormatException ex) {
                        // Continue
                    }
                }
                return false;
            }
        } else if (lt == xpath_value_type.xpath_type_node_set && rt != xpath_value_type.xpath_type_node_set) {
            // Mirror of the branch above, with the node set on the left.
            double rs = eval_number(nodeset, rhs, pos, size);

            if(lhs._axis == axis_t.axis_attribute) {
                List<xml_node> ls = eval_node_set(nodeset, lhs, nodeset_eval_t.nodeset_eval_all);

                for (int lidx = 0; lidx < ls.size(); ++lidx) {
                    xml_node lsNode = ls.get(lidx);
                    
                    String attrVal = getAttrVal(nodeset.attribs, lhs.strValue);
                
                    try {
                        double lsVal = Double.valueOf(attrVal);
                        if ((bEquals && lsVal <= rs) || (!bEquals && lsVal < rs)) {
                            return true;
                        }
                    } catch(NumberFormatException nex ) {
                        // Continue
                    }
                }    
                return false;
            } else {
                List<xml_node> ls = eval_node_set(nodeset, lhs, nodeset_eval_t.nodeset_eval_all);

                for (int idx = 0; idx < ls.size(); ++idx) {
                    xml_node lsNode = ls.get(idx);                    
                    try {
                        double lsVal = Double.valueOf(lsNode.value);
                        if ((bEquals && lsVal <= rs) || (!bEquals && lsVal < rs)) {
                            return true;
                        }
                    } catch (NumberFormatException ex) {
                        // Continue
                    }
                }
                return false;
            }
        }
        throw new Exception("compare_rel Wrong types");
    }

    /**
     * Evaluates a node-set expression from the context node. Only unions, steps, filters and the
     * root step produce node sets; any other expression type raises.
     */
    public List<xml_node> eval_node_set(
            xml_node nodeset,
            xpath_ast_node astNode,
            nodeset_eval_t eval
    ) throws Exception {

        switch (astNode._type) {

            // A union concatenates the left results and then the right ones, keeping each side's
            // order.
            case ast_op_union: {
                List<xml_node> ls = eval_node_set(nodeset, astNode._left, eval);
                List<xml_node> rs = eval_node_set(nodeset, astNode._right, eval);

                ls.addAll(rs);
                return ls;
            }

            // Every axis except namespace is delegated to step_do along with the step's axis.
            case ast_step: {

                switch (astNode._axis) {

                    case axis_ancestor: {
                        return step_do(nodeset, astNode, eval, axis_t.axis_ancestor);
                    }

                    case axis_ancestor_or_self: {
                        return step_do(nodeset, astNode, eval, axis_t.axis_ancestor_or_self);
                    }

                    case axis_attribute: {
                        return step_do(nodeset, astNode, eval, axis_t.axis_attribute);
                    }

                    case axis_child: {
                        return step_do(nodeset, astNode, eval, axis_t.axis_child);
                    }

                    case axis_descendant: {
                        return step_do(nodeset, astNode, eval, axis_t.axis_descendant);
                    }

                    case axis_descendant_or_self: {
                        return step_do(nodeset, astNode, eval, axis_t.axis_descendant_or_self);
                    }

                    case axis_following: {
                        return step_do(nodeset, astNode, eval, axis_t.axis_following);
                    }

                    case axis_following_sibling: {
                        return step_do(nodeset, astNode, eval, axis_t.axis_following_sibling);
                    }

                    case axis_namespace: {
                        throw new Exception("Namespace axis is not supported");
                    }

                    case axis_parent: {
                        return step_do(nodeset, astNode, eval, axis_t.axis_parent);
                    }

                    case axis_preceding: {
                        return step_do(nodeset, astNode, eval, axis_t.axis_preceding);
                    }

                    case axis_preceding_sibling: {
                        return step_do(nodeset, astNode, eval, axis_t.axis_preceding_sibling);
                    }

                    case axis_self: {
                        return step_do(nodeset, astNode, eval, axis_t.axis_self);
                    }

                    default:
                        throw new Exception("Unknown axis");
                }
            }

            // The root step stands for the context node passed in, so '/a' looks for a children of
            // whichever node evaluation started from. A predicate on the root is refused.
            case ast_step_root: {

                if (astNode._right != null) {
                    throw new Exception("Root step cannot have any predicates");
                }

                List<xml_node> ns = new ArrayList<>();
                ns.add(nodeset);

                return ns;
            }

            // A filter evaluates its input in full and prunes it in place with its single
            // predicate, counting positions over the whole input.
            case ast_filter: {
                List<xml_node> ns = eval_node_set(nodeset, astNode._left, nodeset_eval_t.nodeset_eval_all);
                apply_predicate(ns, 0, astNode, false);
                return ns;
            }

            default:
                throw new Exception("Wrong expression for return type node set");
        }
    }
    
    /**
     * Public entry point: evaluates the parsed query with xmlNode as the context node and returns
     * the full node list. parse() must have succeeded first, since root is set only there. A query
     * whose result is a string, number or boolean raises here.
     */
    public List<xml_node> evaluate_node_set(
            xml_node xmlNode
    )
    throws Exception {
        return eval_node_set(xmlNode, root, nodeset_eval_t.nodeset_eval_all);        
    }
    
    /**
     * Only stores the document and the query text; nothing is parsed until parse() is called.
     */
    xpath_query(
            xml_document xmlDoc, 
            String queryStr
    ) {
        this.xmlDoc = xmlDoc;
        this.queryStr = queryStr;
    }
    
    /**
     * Tokenizes and parses the whole query into root, raising on the first syntax error. The whole
     * input must be consumed: for 'a b', the expression ends after step 'a' because 'b' is not an
     * operator, and the leftover name fails the final check. Calling this again builds a fresh
     * lexer and replaces root.
     */
    public void parse() throws Exception {
        lexer = new xpath_lexer(queryStr);

        root = parse_expression();

        if (lexer.cur_lexeme != lexeme_t.lex_eof) {
            throw new Exception("Incorrect XPath query");
        }        
    }

}
