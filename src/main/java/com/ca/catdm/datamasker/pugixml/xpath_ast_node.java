/*
 * Holds one node of an XPath expression tree: its node kind, result type, axis, node test and
 * predicate kind as xpath_query enums, plus left, right and next links and a string value. The
 * constructor sets _next to null and strValue to empty, then logs the node and any children at
 * level 3 through xml_document.pugilog. setStrValue stores the value and logs it.
 */
package com.ca.catdm.datamasker.pugixml;

	public class xpath_ast_node{
		xpath_query.ast_type_t _type;
		xpath_query.xpath_value_type _rettype;
		xpath_query.axis_t         _axis;
		xpath_query.nodetest_t     _nodetest;
		xpath_query.predicate_t    _predtest;
		xpath_ast_node _left;
		xpath_ast_node _right;
		xpath_ast_node _next;
		String    strValue;
	
		xpath_ast_node(xpath_query.ast_type_t asttype, xpath_query.xpath_value_type rettype, xpath_query.axis_t axis, 
				xpath_query.nodetest_t nodetest, xpath_query.predicate_t predtest,
				xpath_ast_node lhs, xpath_ast_node rhs) {
			this._type = asttype;
			this._rettype = rettype;
			this._axis = axis;
			this._nodetest = nodetest;
			this._predtest = predtest;
			this._left = lhs;
			this._right = rhs;
			this._next = null;
			this.strValue = "";
			
			xml_document.pugilog(3, "Created xpath_ast_node: " +  asttype + ", " +  rettype + ", " + 
					axis + ", " + nodetest + ", " + predtest);
			// A child is logged with the value it holds right now, so a value set on it later does
			// not show in this line.
			if (lhs != null) xml_document.pugilog(3, "\tLeft: " + lhs.strValue  + ", " + lhs._type  + ", " +  lhs._rettype  + ", " + lhs._axis + ", " + lhs._nodetest + ", " + lhs._predtest);
			if (rhs != null) xml_document.pugilog(3, "\tRight: " + rhs.strValue + ", " + rhs._type + ", " + rhs._rettype + ", " + rhs._axis + ", " + rhs._nodetest + ", " + rhs._predtest);
		}
		
		public void setStrValue(String strValue)
		{
			this.strValue = strValue;
			xml_document.pugilog(3, "\tSet xpath_ast_node value: " + this.strValue);
		}

	}
