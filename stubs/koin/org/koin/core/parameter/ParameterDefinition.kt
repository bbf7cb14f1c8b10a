// Stand-in for Koin 1.0 (not served; later versions changed the API): the parameters handed to a
// definition, only carried in an InstanceRequest (no definition here takes parameters).
package org.koin.core.parameter

typealias ParameterDefinition = () -> List<Any?>
